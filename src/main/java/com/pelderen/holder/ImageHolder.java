/*
 * Carries an image array that is filled in order, plus frame, tag and image indices and two
 * strings, on top of the shared item fields. allocate sizes the array and addImage fills it;
 * getInstance hands out one shared object, while the copy constructor builds a separate holder.
 */
package com.pelderen.holder;

import javax.microedition.lcdui.Image;

public final class ImageHolder extends ItemBase {
	public Image[] images = null;
	public int imageCount;
	public int imageIndex = -1;
	public int frameIndex = -1;
	public int tagIndex = -1;
	public String label;
	public String description;
   private static ImageHolder instance = null;

   /**
    * Copies field by field; the images array reference is shared, so addImage on either holder
    * writes into the same array.
    */
   public ImageHolder(ImageHolder src) {
		super();
      images = src.images;
      imageCount = src.imageCount;
      imageIndex = src.imageIndex;
      frameIndex = src.frameIndex;
      tagIndex = src.tagIndex;
      label = src.label;
      description = src.description;
      blockType = src.blockType;
      title = src.title;
      startScreen = src.startScreen;
      endScreen = src.endScreen;
   }

	public final void addImage(Image val) {
		if (images.length > imageCount)
			images[imageCount++] = val;
	}
	/**
	 * A size of zero or less keeps the old array but still resets imageCount, so later addImage
	 * calls overwrite from slot 0.
	 */
	public final void allocate(int val) {
		if (val > 0)
			images = new Image[val];
		imageCount = 0;
	}
	private ImageHolder() {
      super();
   }

   /**
    * Reuses one shared instance. Images, strings and indices are reset, but imageCount, title,
    * blockType and screen ids carry over.
    */
   public static final ImageHolder getInstance() {
      if (instance==null) {
         instance = new ImageHolder();
      } else {
         instance.images = null;
         instance.label = null;
         instance.description = null;
         instance.tagIndex = -1;
         instance.frameIndex = -1;
         instance.imageIndex = -1;
      }
      return instance;
   }

}
