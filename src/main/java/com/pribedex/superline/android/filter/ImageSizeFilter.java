package com.pribedex.superline.android.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.Set;

/**
 * Picker filter for images: refuses one larger than maxSize bytes or smaller than
 * minWidth x minHeight pixels (read from its bounds only; an unreadable image counts as too
 * small). Other media pass.
 */
public class ImageSizeFilter extends Filter {
    private final int minWidth;
    private final int minHeight;
    private final int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return MimeType.ofImage();
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!item.isImage()) {
            return null;
        }
        if (item.size > maxSize) {
            return new IncapableCause("图片不能大于" + maxSize / K / K + "M");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // left at -1 x -1
        }
        if (options.outWidth < minWidth || options.outHeight < minHeight) {
            return new IncapableCause("图片尺寸不能小于" + minWidth + "x" + minHeight);
        }
        return null;
    }
}
