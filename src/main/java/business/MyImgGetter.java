/*
 * Fetches each image that Html asks for by opening its URL and decoding the stream. The drawable
 * is sized to its intrinsic dimensions, and any failure or undecodable data gives null.
 */
package business;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.io.InputStream;
import java.net.URL;

class MyImgGetter implements Html.ImageGetter{
	@Override
	   public Drawable getDrawable(String source) {
		Drawable drawable = null;
		URL url;    
		try {
			url = new URL(source);
			InputStream in = url.openStream();
			try {
				drawable = Drawable.createFromStream(in, "");  
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		if(drawable == null){
			return null;
		}
		// A drawable needs bounds before it can draw.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
		return drawable;   
	}
}
