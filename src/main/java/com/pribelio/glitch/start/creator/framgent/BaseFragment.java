/*
 * Gives the fragments in this package their shared behaviour: do-nothing selection hooks for
 * subclasses to override, a visibility flag the host sets and subclasses read, and one progress
 * dialog held in dlg. showProcessDialog and dismissProcessDialog both work on that field, so
 * showing replaces any earlier dialog and dismissing clears it.
 */
package com.pribelio.glitch.start.creator.framgent;

import android.os.Bundle;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;

import nobo.svideop.lib.activity.ProgressDialogFragment;

public class BaseFragment extends Fragment {
    protected ProgressDialogFragment dlg;
    /**
     * Set through setUserVisible and false until the host sets it.
     */
    public boolean isUserVisible;
    public void selectAllCheck(){

    }

    public String getSelectState(){
        return "";
    }
    public boolean isUserVisible(){
        return isUserVisible;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public void setUserVisible(boolean userVisible){
        isUserVisible = userVisible;
    }
    public void notifySelectDataSetChanged(){

    }

    public void notifyItemChanged(MediaItemInfo information){

    }

    /**
     * Any dialog still in dlg is removed in a back-stack transaction before a fresh
     * ProgressDialogFragment is shown under the tag process. Its text argument comes from the
     * string resource that IdController resolves for dlg_processing, and every exception is caught
     * and ignored.
     */
    protected void showProcessDialog(FragmentManager manager) {
        try {
            // drop any dialog still attached before showing a new one
            if(dlg!=null){
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(dlg);
                ft.addToBackStack((String) null);
                ft.commit();
                dlg = null;
            }
            if (dlg == null) {
                dlg = new ProgressDialogFragment();
                Bundle args = new Bundle();
                args.putString("text", getResources().getString(IdController.getIntstring("dlg_processing")));
                dlg.setArguments(args);
            }
            dlg.show(manager, "process");
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing while dlg is null. Otherwise it dismisses with state loss allowed, removes the
     * fragment outside the back stack and clears dlg.
     */
    protected void dismissProcessDialog(FragmentManager manager) {
        try {
            if(dlg!=null){
                dlg.dismissAllowingStateLoss();
                FragmentTransaction ft = manager.beginTransaction();
                ft.remove(dlg);
                ft.disallowAddToBackStack();
                ft.commit();
                dlg = null;
            }
        } catch (Exception e) {

        }
    }
}
