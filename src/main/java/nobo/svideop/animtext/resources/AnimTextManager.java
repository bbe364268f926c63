/*
 * Offers a fixed, ordered list of twelve text-effect choices, each holding a display name, an icon
 * path in the assets and the AnimText subclass to use. The constructor fills the list once, and
 * getRes(position) returns entries in that order, so position 0 is the entry labelled with
 * R.string.none. Lookup by name is not supported: isRes always returns false and getRes(String)
 * always returns null.
 */
package nobo.svideop.animtext.resources;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.animtext.AnimText;
import nobo.svideop.animtext.DefaultAnimText;
import nobo.svideop.animtext.FaderAnimText;
import nobo.svideop.animtext.FallAnimText;
import nobo.svideop.animtext.HorTranAnimText;
import nobo.svideop.animtext.HypercolorAnimText;
import nobo.svideop.animtext.JumpAnimText;
import nobo.svideop.animtext.PopUpAnimText;
import nobo.svideop.animtext.R;
import nobo.svideop.animtext.RevealAnimText;
import nobo.svideop.animtext.ShakeAnimText;
import nobo.svideop.animtext.SkewAnimText;
import nobo.svideop.animtext.VerTranAnimText;
import nobo.svideop.animtext.ZoomAnimText;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.buy.BuyMaterialManager;
import nobo.svideop.lib.resource.manager.WBManager;

public class AnimTextManager implements WBManager {
    private Context context;
    private List<AnimTextRes> resList = new ArrayList<AnimTextRes>();

    public AnimTextManager(Context context){
        // This must be assigned before the entries are built, because iniAnimTextRes reads the
        // context field rather than the constructor argument.
        this.context = context;
        // Only this first name comes from a string resource; the other eleven names are fixed
        // English strings.
        resList.add(iniAnimTextRes(context.getString(R.string.none),"animtext/anim_icons/img_text_effect_00.png",DefaultAnimText.class));
        resList.add(iniAnimTextRes("Color","animtext/anim_icons/img_text_effect_07.png",HypercolorAnimText.class));
        resList.add(iniAnimTextRes("Zoom","animtext/anim_icons/img_text_zoom.png",ZoomAnimText.class));
        resList.add(iniAnimTextRes("Shake","animtext/anim_icons/img_text_shake.png",ShakeAnimText.class));
        resList.add(iniAnimTextRes("Pop Up","animtext/anim_icons/img_text_effect_08.png",PopUpAnimText.class));
        resList.add(iniAnimTextRes("Skew","animtext/anim_icons/img_text_effect_09.png",SkewAnimText.class));
        resList.add(iniAnimTextRes("Fader","animtext/anim_icons/img_text_effect_01.png",FaderAnimText.class));
        resList.add(iniAnimTextRes("Fall","animtext/anim_icons/img_text_effect_02.png",FallAnimText.class));
        resList.add(iniAnimTextRes("HorTran","animtext/anim_icons/img_text_effect_03.png",HorTranAnimText.class));
        resList.add(iniAnimTextRes("VerTran","animtext/anim_icons/img_text_effect_04.png",VerTranAnimText.class));
        resList.add(iniAnimTextRes("Jump","animtext/anim_icons/img_text_effect_05.png",JumpAnimText.class));
        resList.add(iniAnimTextRes("Reveal","animtext/anim_icons/img_text_effect_06.png",RevealAnimText.class));
    }

    /**
     * Builds one entry whose icon is loaded from the assets folder by the given path, and stores
     * the class rather than an instance.
     */
    private AnimTextRes iniAnimTextRes(String name,String iconName,Class<? extends AnimText> animClazz){
        AnimTextRes textRes = new AnimTextRes();
        textRes.setName(name);
        textRes.setContext(context);
        textRes.setAnimClass(animClazz);
        textRes.setIconType(WBRes.LocationType.ASSERT);
        textRes.setIconFileName(iconName);
        return textRes;
    }

    /**
     * Same as the three-argument helper, but it also records buyName and attaches the BuyMaterial
     * that the BuyMaterialManager singleton creates for that name.
     */
    private AnimTextRes iniAnimTextRes(String name,String iconName,Class<? extends AnimText> animClazz,String buyName){
        AnimTextRes textRes = new AnimTextRes();
        textRes.setName(name);
        textRes.setContext(context);
        textRes.setAnimClass(animClazz);
        textRes.setIconType(WBRes.LocationType.ASSERT);
        textRes.setIconFileName(iconName);
        textRes.setBuyName(buyName);
        textRes.setBuyMaterial(BuyMaterialManager.getInstance().createBuyMaterial(buyName));
        return textRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * The position follows the order of the adds in the constructor; a position outside 0 to 11
     * makes the ArrayList throw IndexOutOfBoundsException.
     */
    @Override
    public WBRes getRes(int position) {
        return resList.get(position);
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }
}
