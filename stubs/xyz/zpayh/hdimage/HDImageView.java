// Stand-in for the hdimageview library's HDImageView: an image view that loads a file path or an http(s) URL.
package xyz.zpayh.hdimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

public class HDImageView extends ImageView {
    public HDImageView(Context context) {
        this(context, null);
    }

    public HDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageURI(String uri) {
        GlideEngine.loadImage(this, uri);
    }
}
