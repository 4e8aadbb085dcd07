/*
 * Builds the fixed list of text styles offered by the text dialog, where each TextStyle pairs
 * either a font asset path or a system Typeface with a default colour. createStyles is static and
 * makes new TextStyle objects on every call, so one caller clearing or changing its list leaves
 * other callers' lists alone. The order in which styles are added fixes each style's index, and
 * that index is what gets stored and looked up later.
 */
package com.belterix.photoiadesign.collage;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Builds the text styles shown in the style grid. A style's position is what
 * CollageConfig.textStyle stores.
 */
public final class FontPresets
{
	/**
	 * Static and not final, and read by createStyles for the style at index 0, so reassigning it
	 * before a call changes that style's font.
	 */
	public static String defaultFont = "fonts/UVNKeChuyen3.TTF";
	private final String arialBoldFont = "fonts/ARLRDBD.TTF";
	private final String armmodFont = "fonts/ARMMOD.TTF";
	private final String bayBuomFont = "fonts/UVNBayBuom_N.TTF";
	private final String buiDoiFont = "fonts/UVNBuiDoi.TTF";
	private final String titleFont = "fonts/title.ttf";
	private final String conThuyFont = "fonts/UVNConThuy.TTF";
	private final String harlowFont = "fonts/HARLOWSI.TTF";
	private final String harngtonFont = "fonts/HARNGTON.TTF";
	private final String jokermanFont = "fonts/JOKERMAN.TTF";
	private final String lydoFont = "fonts/UVNLYDO.TTF";
	private final String porkyFont = "fonts/PORKY'S.TTF";
	private final String ravieFont = "fonts/RAVIE.TTF";
	private final String showgFont = "fonts/SHOWG.TTF";
	private final String vnithufapFont = "fonts/vnithufap.ttf";
	private final String vniTruckFont = "fonts/VNITruck.ttf";
	private final String whimsyFont = "fonts/Vnwhimsy.ttf";
	private final String vniyhFont = "fonts/VNIYH.ttf";
	
	/**
	 * Returns a new list of 21 styles on each call, indices 0..20. Reordering the adds changes
	 * which style a stored textStyle refers to.
	 */
	public static ArrayList createStyles()
	{
		// The capacity of 21 matches the adds below; it is only an initial size, and the list
		// still grows if more styles are added.
		ArrayList styles = new ArrayList(21);//21 items
		
		// Custom-font styles set systemFont to false, so the dialog loads fontPath through
		// Typeface.createFromAsset; the path must name a file in the app's assets.
		TextStyle armmod = new TextStyle();
		armmod.fontPath = "fonts/ARMMOD.TTF";
		armmod.systemFont = false;
		armmod.color = Color.RED;
		
		TextStyle title = new TextStyle();
		title.fontPath = "fonts/title.ttf";
		title.systemFont = false;
		title.color = Color.BLUE;
		
		TextStyle ravie = new TextStyle();
		ravie.fontPath = "fonts/RAVIE.TTF";
		ravie.systemFont = false;
		ravie.color = Color.GREEN;
		
		TextStyle lydo = new TextStyle();
		lydo.fontPath = "fonts/UVNLYDO.TTF";
		lydo.systemFont = false;
		// Color.parseColor takes the "#rrggbb" form and throws IllegalArgumentException on a
		// string it cannot parse.
		lydo.color = Color.parseColor("#ff1493");//DEEPPINK;
		
		TextStyle porky = new TextStyle();
		porky.fontPath = "fonts/PORKY'S.TTF";
		porky.systemFont = false;
		porky.color = Color.parseColor("#8b4513");//SADDLE BROWN
		
		TextStyle showg = new TextStyle();
		showg.fontPath = "fonts/SHOWG.TTF";
		showg.systemFont = false;
		showg.color = Color.YELLOW;
		
		TextStyle arial = new TextStyle();
		arial.fontPath = "fonts/ARLRDBD.TTF";
		arial.systemFont = false;
		arial.color = Color.parseColor("#708090");//SLATE GRAY;

		// System styles set typeface and leave fontPath unset; when systemFont is true the dialog
		// reads only typeface.
		TextStyle sansSerif = new TextStyle();
		sansSerif.systemFont = true;
		sansSerif.typeface = Typeface.SANS_SERIF;
		sansSerif.color = Color.parseColor("#f5deb3");//WHEAT
		
		TextStyle serif = new TextStyle();
		serif.systemFont = true;
		serif.typeface = Typeface.SERIF;
		serif.color = Color.parseColor("#ff8c00");//DARK ORANGE
		
		TextStyle monospace = new TextStyle();
		monospace.systemFont = true;
		monospace.typeface = Typeface.MONOSPACE;
		monospace.color = Color.parseColor("#4b0082");//INDIGO
		
		//"fonts/HARNGTON.TTF"
		TextStyle harngton = new TextStyle();
		harngton.fontPath = "fonts/HARNGTON.TTF";
		harngton.systemFont = false;
		harngton.color = Color.parseColor("#800000");//MAROON
		
		//"fonts/JOKERMAN.TTF"
		TextStyle jokerman = new TextStyle();
		jokerman.fontPath = "fonts/JOKERMAN.TTF";
		jokerman.systemFont = false;
		jokerman.color = Color.parseColor("#ff6347");//TOMATO
		
		//"fonts/UVNKeChuyen3.TTF"
		TextStyle uvnkechuyen3 = new TextStyle();
		// Takes defaultFont rather than a literal, so this style follows whatever that field holds
		// when createStyles runs.
		uvnkechuyen3.fontPath = defaultFont;
		uvnkechuyen3.systemFont = false;
		uvnkechuyen3.color = Color.parseColor("#821b35");//DARK POMEGRANATE
		
		//"fonts/UVNBayBuom_N.TTF"
		TextStyle uvnbaybuom_n = new TextStyle();
		uvnbaybuom_n.fontPath = "fonts/UVNBayBuom_N.TTF";
		uvnbaybuom_n.systemFont = false;
		uvnbaybuom_n.color = Color.parseColor("#9240cc");//lavender
		
		//"fonts/UVNConThuy.TTF"
		TextStyle uvnconthuy = new TextStyle();
		uvnconthuy.fontPath = "fonts/UVNConThuy.TTF";
		uvnconthuy.systemFont = false;
		uvnconthuy.color = Color.parseColor("#cb5f16");//tiger orange
		
		//"fonts/UVNBuiDoi.TTF"
		TextStyle uvnbuidoi = new TextStyle();
		uvnbuidoi.fontPath = "fonts/UVNBuiDoi.TTF";
		uvnbuidoi.systemFont = false;
		uvnbuidoi.color = Color.parseColor("#6aea9a");//seawashed
		
		//"fonts/vnithufap.ttf"
		TextStyle vnithufap = new TextStyle();
		vnithufap.fontPath = "fonts/vnithufap.ttf";
		vnithufap.systemFont = false;
		vnithufap.color = Color.parseColor("#8d908e");//Battleship Gray
		
		//"fonts/VNITruck.ttf"
		TextStyle vnitruck = new TextStyle();
		vnitruck.fontPath = "fonts/VNITruck.ttf";
		vnitruck.systemFont = false;
		vnitruck.color = Color.parseColor("#7354c1");//Heliotrope
		
		//"fonts/VNIYH.ttf"
		TextStyle vniyh = new TextStyle();
		vniyh.fontPath = "fonts/VNIYH.ttf";
		vniyh.systemFont = false;
		vniyh.color = Color.parseColor("#472c4f");//Blackberry
		
		//"fonts/Vnwhimsy.ttf"
		TextStyle vnwhimsy = new TextStyle();
		vnwhimsy.fontPath = "fonts/Vnwhimsy.ttf";
		vnwhimsy.systemFont = false;
		vnwhimsy.color = Color.parseColor("#7bbf38");//Olivine
		
		//"fonts/HARLOWSI.TTF"
		TextStyle harlowsi = new TextStyle();
		harlowsi.fontPath = "fonts/HARLOWSI.TTF";
		harlowsi.systemFont = false;
		harlowsi.color = Color.parseColor("#064c1d");//Skeleton
		
		// The add order fixes the indices: uvnkechuyen3 is 0, armmod is 3, sansSerif is 10,
		// monospace is 12 and harlowsi is 20, so a stored textStyle of 10 always means the
		// sans-serif style.
		styles.add(uvnkechuyen3);//defaultFont
		styles.add(uvnbaybuom_n);
		styles.add(uvnconthuy);
		
		
		styles.add(armmod);
		styles.add(title);
		styles.add(ravie);
		styles.add(lydo);
		styles.add(porky);
		styles.add(showg);
		styles.add(arial);
		
		styles.add(sansSerif);
		styles.add(serif);
		styles.add(monospace);
		
		styles.add(harngton);
		styles.add(jokerman);
		styles.add(uvnbuidoi);
		styles.add(vnithufap);
		styles.add(vnitruck);
		styles.add(vniyh);
		styles.add(vnwhimsy);
		styles.add(harlowsi);
		
		// The list is raw, so callers cast each element to TextStyle.
		return styles;
	}
}
