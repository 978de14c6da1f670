/* Stand-in for KJFrame's KJBitmap: shows the placeholder, then the picture at the url through universal-image-loader. */
package org.kymjs.kjframe;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class KJBitmap {
	public void displayWithLoadBitmap(View view, String url, int loadBitmapId) {
		if (!(view instanceof ImageView)) {
			view.setBackgroundResource(loadBitmapId);
			return;
		}
		ImageView imageView = (ImageView) view;
		imageView.setImageResource(loadBitmapId);
		if (url == null || url.length() == 0)
			return;
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadBitmapId)
				.showImageOnFail(loadBitmapId).showImageForEmptyUri(loadBitmapId).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
