/*
 * Looks up Android resource identifiers by name at runtime, with one static method per resource
 * type. Each method passes the name, its fixed type string and the app package name to
 * Resources.getIdentifier, using the context stored by VideoApplication. Every call therefore
 * needs VideoApplication.onCreate to have assigned that context first; before then getAppContext
 * returns null and the call throws NullPointerException. getIdentifier returns 0 when no resource
 * of that name and type exists, so a misspelled name gives 0 rather than an exception.
 */
package com.pribelio.glitch.start.creator.application;

/**
 * 
 * 资源转id
 * 
 */
public class IdController {
	/**
	 * Resolves a name under the "anim" type, so "fade_in" finds R.anim.fade_in and not an animator
	 * or drawable of the same name.
	 */
	public static int getIntanim(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "anim", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntanimator(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "animator", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntarray(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "array", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntattr(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "attr", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntbool(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "bool", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntcolor(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "color", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntdimen(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "dimen", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntdrawable(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "drawable", VideoApplication.getAppContext().getPackageName());
	}
	
	/**
	 * CustomDialog uses this both to find its views and, on every click, to compare the clicked
	 * view's id against the ids it looked up by name.
	 */
	public static int getIntid(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "id", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntinteger(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "integer", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntinterpolator(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "interpolator", VideoApplication.getAppContext().getPackageName());
	}
	
	/**
	 * Returns 0 for an unknown layout name, and inflating id 0 fails inside LayoutInflater rather
	 * than here.
	 */
	public static int getIntlayout(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "layout", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntmenu(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "menu", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntmipmap(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "mipmap", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntraw(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "raw", VideoApplication.getAppContext().getPackageName());
	}
	
	/**
	 * VideoApplication.onCreate calls this only after it has assigned its static context, and that
	 * order is what keeps the call from failing.
	 */
	public static int getIntstring(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "string", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntstyle(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "style", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntstyleable(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "styleable", VideoApplication.getAppContext().getPackageName());
	}
	
	public static int getIntxml(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "xml", VideoApplication.getAppContext().getPackageName());
	}
	
	/**
	 * Unlike the others, this is a late addition to the list, but it follows the same lookup
	 * pattern with the "plurals" type.
	 */
	public static int getIntplurals(String name){
		return VideoApplication.getAppContext().getResources().getIdentifier(name, "plurals", VideoApplication.getAppContext().getPackageName());
	}

}
