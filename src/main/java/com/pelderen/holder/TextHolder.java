/*
 * Holds a single text string with the shared item fields; setText stores an empty string in place
 * of null.
 */
package com.pelderen.holder;

public final class TextHolder extends ItemBase {
	public String text;
   private static TextHolder instance = null;

   public TextHolder(TextHolder src) {
		super();
      this.text = src.text;
      this.blockType = src.blockType;
      this.title = src.title;
      this.startScreen = src.startScreen;
      this.endScreen = src.endScreen;
   }
	public final void setText(String val) {
		if (val == null)
			val = "";
		text = val;
	}
   private TextHolder() {
      super();
   }

   /**
    * Unlike the other holders' getInstance, the reused object is not cleared, so text keeps its
    * last value.
    */
   public static final TextHolder getInstance() {
      if (instance==null) {
         instance = new TextHolder();
      }
      return instance;
   }
}
