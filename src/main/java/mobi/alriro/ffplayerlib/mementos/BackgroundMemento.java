/*
 * Holds a background image setting in serializable form: the image file name, its location type,
 * how it is fitted, and a name. Subclasses turn these saved values back into a live background
 * resource through createBackgroundRes.
 */
package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;

import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;

public abstract class BackgroundMemento extends ObjectMemento{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Protected, unlike the other fields, so subclasses can read the file name directly when they
	 * build their resource.
	 */
	protected String imageFileName;
	private WBRes.LocationType imageType;
	
	private WBImageRes.FitType fitType;
	
	private String name;
	public BackgroundMemento()
	{
		
	}
	/**
	 * Each subclass decides which kind of BackgroundRes to build from the stored file name,
	 * location type and fit type.
	 */
	public abstract BackgroundRes createBackgroundRes();
	
	
	public WBImageRes.FitType getFitType() {
		return fitType;
	}

	public String getImageFileName() {
		return imageFileName;
	}
	public WBRes.LocationType getImageType() {
		return imageType;
	}
	public String getName() {
		return name;
	}

	public void setFitType(WBImageRes.FitType fitType) {
		this.fitType = fitType;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public void setImageType(WBRes.LocationType imageType) {
		this.imageType = imageType;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
