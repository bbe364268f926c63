/*
 * Text animation with no motion: initAnimText sets each character to full opacity once, and the
 * two build hooks add no animators.
 */
package nobo.svideop.animtext;

/**
 * No animation: every character is drawn at full opacity for the whole time.
 */
public class DefaultAnimText extends AnimText {

    @Override
    public long getStartAnimDuration() {
        // Zero, because there is no entrance phase.
        return 0;
    }

    @Override
    protected void iniDefaultCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected void iniStartCharAnimState(CharAnim charAnim) {
        charAnim.setAlpha(255);
    }

    @Override
    protected boolean isClipAnimText() {
        return false;
    }

    @Override
    protected void onBuilderStartAnimation(CharAnim charAnim, int index) {
    }

    @Override
    protected void onBuilderEndAnimation(CharAnim charAnim, int index) {
    }
}
