/*
 * One keyframe of a sticker's placement: the matrix that applies from startTime on the video
 * timeline, saved to a memento as the matrix's nine values and rebuilt from them.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Matrix;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;

/**
 * 用来保存矩阵来做贴图的不同变换状态
 */
public class StickerShowState implements ObjectOriginator {
    public Matrix matrix;//这段时间所对应的矩阵
    public long startTime;//相对于视频的时间轴
    public boolean first;

    @Override
    public String toString() {
        return "StickerShowState{" +
                "startTime=" + startTime +
                '}';
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof StickerShowStateMemento){
            StickerShowStateMemento memento1= (StickerShowStateMemento) memento;
            this.startTime=memento1.getStartTime();
            this.first=memento1.isFirst();
            // A new Matrix is created on restore, so a restored state never shares its matrix with
            // another instance.
            this.matrix=new Matrix();
            this.matrix.setValues(memento1.getMatValues());
        }
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public StickerShowStateMemento createMemento() {
        StickerShowStateMemento memento=new StickerShowStateMemento();
        memento.setStartTime(startTime);
        if(matrix!=null){
            float[] matValues=new float[9];
            matrix.getValues(matValues);
            memento.setMatValues(matValues);
        }
        // first is always stored as false, whatever the field holds; a null matrix leaves the
        // values unset.
        memento.setFirst(false);
        return memento;
    }


}
