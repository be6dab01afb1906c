/*
 * Shrinks images in several independent ways. One way uses the Compressor library to fit a 480x320
 * bound and writes into the public Pictures directory. The other way works by hand with
 * BitmapFactory: it re-encodes to JPEG at a quality chosen from the encoded size, decodes again
 * with a subsample factor taken from the image's dimensions, and writes the result through
 * compressImageFile. compressImage is the only path that returns a Bitmap instead of a File.
 */
package com.lannevia.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Environment;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 图片压缩
 */
public class BitmapComp {
    public static BitmapComp bitmapComp;

    /**
     * The only field is this lazily created instance, so every method's result depends only on its
     * arguments.
     */
    public static BitmapComp getInstance() {
        if (bitmapComp == null) {
            bitmapComp = new BitmapComp();
        }
        return bitmapComp;
    }

    /**
     * 压缩图片的方法1
     */
    public File compress(File file, Context mContext) {
        // Scales within 480 wide by 320 high, saves as JPEG at quality 70 into the public Pictures
        // directory, and returns the new file. Any exception is printed and turns into a null
        // return.
        try {
            return new Compressor(mContext)
                    .setMaxWidth(480)
                    .setMaxHeight(320)
                    .setQuality(70)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .compressToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like the two-argument compress, but the caller's quality goes straight to the
     * Compressor, so it belongs in the JPEG 0..100 range.
     */
    public File compress(File file, Context mContext, int quality) {
        try {
            return new Compressor(mContext)
                    .setMaxWidth(480)
                    .setMaxHeight(320)
                    .setQuality(quality)
                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                    .compressToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 压缩图片的方法2
     */
    public File comp(Bitmap bitmap) {
        try {
            // The first encode at quality 100 only measures size, and its length then picks a
            // second quality. Above 1024 KB gives 10, above 500 KB gives 20, above 100 KB gives
            // 30, and otherwise the quality-100 bytes are kept. KB here is length / 1024 with
            // integer division, so anything from 102,400 to 103,423 bytes counts as 100 and is not
            // re-encoded.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            //判断压缩后图片是否大于1024kb,大于继续压缩
            if (baos.toByteArray().length / 1024 > 1024) {
                //重置baos即清空baos
                baos.reset();
                //这里压缩90%
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
            } else if (baos.toByteArray().length / 1024 > 500) {
                //重置baos即清空baos
                baos.reset();
                //这里压缩80%
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            } else if (baos.toByteArray().length / 1024 > 100) {
                //重置baos即清空baos
                baos.reset();
                //这里压缩70%
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            }
            //把压缩后的数据baos存放到ByteArrayInputStream中

            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

            //把ByteArrayInputStream数据生成图片
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
            newOpts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decoding only fills outWidth and outHeight and consumes
            // isBm. That is why a second stream over the same bytes is built for the real decode.
            BitmapFactory.decodeStream(isBm, null, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;

            //压缩比

            int be = 1;//be=1表示不缩放
            // The longer side sets the subsample factor against 100 pixels; for example, 1000x600
            // gives 1000 / 100 = 10. BitmapFactory rounds inSampleSize down to a power of two, so
            // that image decodes at 1/8 size. A square image matches neither branch and keeps 1.
            if (w > h && w > 100f) {
                //如果宽度大的话根据宽度固定大小缩放
                be = (int) (newOpts.outWidth / 100f);
            } else if (w < h && h > 100f) {
                //如果高度高的话根据高度固定大小缩放
                be = (int) (newOpts.outHeight / 100f);
            }
            if (be <= 0) be = 1;
            //设置缩放比例
            newOpts.inSampleSize = be;
            ByteArrayInputStream isBm1 = new ByteArrayInputStream(baos.toByteArray());
            //最后压缩好的图片ByteArrayInputStream转Bitmap
            bitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return compressImageFile(bitmap);
    }

    /**
     * 压缩图片的方法3
     */
    public Bitmap compressImage(Bitmap image) {

        // Starts from a quality-100 encode and, while the bytes exceed 100 KB, re-encodes at 100,
        // 90 and so on down to 10. After the pass at 10, options is 0 and the loop ends even if
        // the data is still over 100 KB.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;

        while (baos.toByteArray().length / 1024 > 100 && options > 0) {
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中

        // Decoding with no options returns the full pixel size, so only JPEG detail is reduced,
        // not dimensions.
        return BitmapFactory.decodeStream(isBm, null, null);

    }

    /**
     * 质量压缩方法
     */
    public File compressImageFile(Bitmap image) {
        // Only the quality-10 encode reaches the file, because baos is reset after the quality-100
        // pass. The image must be non-null, since compress is called on it directly.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        baos.reset();
        image.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        int byteSize = baos.toByteArray().length;
        //系统时间，指定存储指定格式的照片名称
        SimpleDateFormat sdf = null;
        // android.icu.text.SimpleDateFormat exists only from API 24 (N), which is why its creation
        // and use are both behind this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sdf  = new SimpleDateFormat("yyyyMMddHHmmss");
        }
        // The name is the current time as yyyyMMddHHmmss plus .png, under the external storage
        // root. Two calls in the same second get the same name, and the second FileOutputStream
        // replaces the first file.
        Date date = new Date(System.currentTimeMillis());
        String filename = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filename = sdf.format(date);
        }
        //设置存放位置
        File file = new File(Environment.getExternalStorageDirectory(), filename + ".png");
        // A FileNotFoundException or IOException is printed and yields null, so the result is
        // either the written file or null.
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(baos.toByteArray());
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * 按路径读取图片并压缩
     */
    public File comp100kb(String path) {
        // Decodes the whole file at full size, then uses the same size tiers as comp, but
        // subsamples against 320 for landscape and 480 for portrait instead of 100. There is no
        // try here, so failures outside compressImageFile propagate to the caller.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        //判断压缩后图片是否大于1024kb,大于继续压缩
        if (baos.toByteArray().length / 1024 > 1024) {
            //重置baos即清空baos
            baos.reset();
            //这里压缩90%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        } else if (baos.toByteArray().length / 1024 > 500) {
            //重置baos即清空baos
            baos.reset();
            //这里压缩80%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } else if (baos.toByteArray().length / 1024 > 100) {
            //重置baos即清空baos
            baos.reset();
            //这里压缩70%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        //把ByteArrayInputStream数据生成图片
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        //压缩比

        int be = 1;//be=1表示不缩放
        // For example, 4000x3000 gives (int)(4000 / 320) = 12, which decodes at 1/8 after
        // power-of-two rounding, and 3000x4000 gives (int)(4000 / 480) = 8. A width up to 320 or a
        // height up to 480 keeps factor 1.
        if (w > h && w > 320f) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / 320f);
        } else if (w < h && h > 480f) {
            //如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / 480f);
        }
        if (be <= 0) be = 1;
        //设置缩放比例
        newOpts.inSampleSize = be;
        ByteArrayInputStream isBm1 = new ByteArrayInputStream(baos.toByteArray());
        //最后压缩好的图片ByteArrayInputStream转Bitmap
        bitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);
        return compressImageFile(bitmap);
    }

    /**
     * 按路径读取图片并压缩，大小按1000字节为1kb计算
     */
    public File comp100kb2(String path) {
        // Differs from comp100kb only in the tier divisor and in using qualities 10, 15 and 20.
        // For 1,030,000 bytes this gives 1030 > 1024 and quality 10, while comp100kb gets 1005 and
        // quality 20.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        //判断压缩后图片是否大于1024kb,大于继续压缩
        if (baos.toByteArray().length / 1000 > 1024) {
            //重置baos即清空baos
            baos.reset();
            //这里压缩90%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
        } else if (baos.toByteArray().length / 1000 > 500) {
            //重置baos即清空baos
            baos.reset();
            //这里压缩85%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 15, baos);
        } else if (baos.toByteArray().length / 1000 > 100) {
            //重置baos即清空baos
            baos.reset();
            //这里压缩80%
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        //把ByteArrayInputStream数据生成图片
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        //压缩比

        int be = 1;//be=1表示不缩放
        if (w > h && w > 320f) {
            //如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / 320f);
        } else if (w < h && h > 480f) {
            //如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / 480f);
        }
        if (be <= 0) be = 1;
        //设置缩放比例
        newOpts.inSampleSize = be;
        ByteArrayInputStream isBm1 = new ByteArrayInputStream(baos.toByteArray());
        //最后压缩好的图片ByteArrayInputStream转Bitmap
        bitmap = BitmapFactory.decodeStream(isBm1, null, newOpts);
        return compressImageFile(bitmap);
    }
}
