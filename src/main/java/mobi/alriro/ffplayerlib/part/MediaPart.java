package mobi.alriro.ffplayerlib.part;

import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;

public abstract class MediaPart implements ObjectOriginator{
	/**
	 * Shared by all subclasses. Every new part, clones included, takes the next id; ids are not
	 * kept in mementos.
	 */
	protected static int createNumber = 0;
	protected double lengthInTime;

	protected int id;
	
	public MediaPart(){
		id=createNumber;
		createNumber++;
	}
	
	@Override
	public abstract MediaPart clone();
	
	public abstract boolean contains(long time);
	

	
	/**
	 * <br>get the length of part
	 */
	public double getLengthInTime()
	{
		return lengthInTime;
	}


	/**
	 * <br>Segmentation the part on specified  time
	 * @param timeInTime split time
	 * @return split part
	 */
	public abstract MediaPart split(long timeInTime) ;

	@Override
	public String toString() {
		return "VideoPart_id="+id;
	}
}
