/*
 * Draws charSequence three times with fixed values. It draws yellow at y=40, black at y=40 on a
 * canvas turned 45 degrees about (540, 300), and blue at y=130 once the turn is undone. Nothing is
 * drawn when charSequence is null.
 */
package nobo.svideop.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShowTextView extends View {
    /**
     * Public and reused on every draw, and its color and size are set again at the start of each
     * onDraw.
     */
    public Paint paint = new Paint();
    public CharSequence charSequence;

    public ShowTextView(Context context) {
        super(context);
    }

    public ShowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When text is present, this black is replaced before anything is drawn.
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        if(charSequence != null){
            paint.setColor(Color.YELLOW);
            canvas.drawText(charSequence,0,charSequence.length(),0,40,paint);
            canvas.rotate(45,540,300);
            paint.setColor(Color.BLACK);
            canvas.drawText(charSequence,0,charSequence.length(),0,40,paint);
            // Undoes the rotation by hand, so the blue line is drawn upright.
            canvas.rotate(-45,540,300);
            paint.setColor(Color.BLUE);
            canvas.drawText(charSequence,0,charSequence.length(),0,130,paint);
        }
    }
}
