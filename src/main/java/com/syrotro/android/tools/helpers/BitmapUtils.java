/*
 * Resizes, tiles and layers Android bitmaps. It also saves them as PNG files under external
 * storage and converts them to and from JPEG byte arrays. mergeGrid builds its grid by calling
 * overlay once per cell, and each call returns a fresh bitmap the size of the whole grid. scale
 * and toByteArray recycle the bitmap they are given, so a caller must not draw or reuse that
 * bitmap afterwards.
 */
package com.syrotro.android.tools.helpers;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap的相关方法类
 *
 */
public class BitmapUtils {
    /**
     * 缩放图片
     * @param bitmap    原始图片
     * @param nWidth    新宽度
     * @param nHeight   新高度
     */
    public static Bitmap scale(Bitmap bitmap, int nWidth, int nHeight) {
        int oW = bitmap.getWidth();
        int oH = bitmap.getHeight();
        Matrix matrix = new Matrix();
        //例如新宽度为原始宽度的0.5，缩放比例为0.5
        matrix.postScale((float)nWidth/oW, (float)nHeight/oH);
        // createBitmap with filtering on uses bilinear sampling. It can hand back the source
        // itself, for example when the new size equals the old one. The source is recycled only
        // when a distinct bitmap came back, so the returned bitmap is never a recycled one.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, oW, oH, matrix, true);
        if(bitmap != null && resizedBitmap != bitmap)
        {
            bitmap.recycle();
            System.gc();
        }
        return resizedBitmap;
    }

    /**
     * 以网格的方式叠加图片。最终图片的列数由参数columns决定，并且以对齐最长边的形式来自动计算行数，
     * 当某个单元格没有图片时，背景透明。
     *
     * @param columns       最终图片的列数
     * @param originBitmaps 原始图片
     */
    public static Bitmap mergeGrid(int columns, Bitmap... originBitmaps) {
        // 计算宫格列宽和行高
        if (columns <= 0 || originBitmaps == null || originBitmaps.length == 0)//wrong parameters;
        {
            throw new IllegalArgumentException("Wrong parameters: columns must > 0 and bitmaps.length must > 0.");
        }
        int maxWidth = 0;
        int maxHeight = 0;
        // Every cell gets the largest width and the largest height found among all images. A
        // smaller image therefore sits at its cell's top-left, with transparent space to its right
        // and below. A null element throws NullPointerException here.
        for (Bitmap img : originBitmaps) {
            if (maxWidth <= img.getWidth())
                maxWidth = img.getWidth();
            if (maxHeight <= img.getHeight())
                maxHeight = img.getHeight();
        }
        int rows;//图片的行数
        // Example: 5 images with columns 2 give 5 % 2 = 1, so rows = 5 / 2 + 1 = 3 and the last
        // cell stays empty. 3 images with columns 5 become 1 row of 3 columns, so no empty columns
        // widen the canvas.
        if (columns >= originBitmaps.length) {
            //图片数量小于最大列数时
            rows = 1;
            //当图片数量不足以占满列数时，动态调整实际列数
            columns = originBitmaps.length;
        } else {
            //当图片总数和最大列数有余数时，行数需要+1
            if (originBitmaps.length % columns == 0) {
                rows = originBitmaps.length / columns;
            } else {
                rows = originBitmaps.length / columns + 1;
            }
        }

        //创建新的位图，使用ARGB_8888色彩，色彩出色
        Bitmap newbitmap = Bitmap.createBitmap(maxWidth * columns, maxHeight * rows, Config.ARGB_8888);
        newbitmap.eraseColor(Color.TRANSPARENT);//背景透明

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int index = row * columns + column;
                // Only the last row can run past the image count. The break leaves that row, and
                // the outer loop then ends because it was the last row.
                if (index >= originBitmaps.length) {
                    break;
                }
                Bitmap bitmap = originBitmaps[index];
                //每次递归出来的新的newbitmap需要再重新赋值
                newbitmap = overlay(newbitmap, bitmap, new PointF(column * maxWidth, row * maxHeight));
            }
        }

        return newbitmap;
    }

    /**
     * 图片叠加
     *
     * @param bottomBitmap 底层图片
     * @param topBitmap    上层图片
     * @param pointF       上层图片的左上角坐标
     * @return bitmap
     */
    public static Bitmap overlay(Bitmap bottomBitmap, Bitmap topBitmap, PointF pointF) {
        // Any null argument returns null instead of throwing.
        if (bottomBitmap == null || topBitmap == null || pointF == null) {
            return null;
        }
        //创建新的位图，使用ARGB_8888色彩，色彩出色
        Bitmap newbitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(),
                Config.ARGB_8888);
        //创建新的画布
        newbitmap.eraseColor(Color.TRANSPARENT);//背景透明
        // The result always has the bottom bitmap's size and ARGB_8888 format. The bottom is drawn
        // first so the top covers it, and any part of the top bitmap placed past the edges is
        // clipped.
        Canvas canvas = new Canvas(newbitmap);
        //把底层位图添加进画布
        canvas.drawBitmap(bottomBitmap, 0, 0, null);
        //再把上面的位图添加进画布，x,y为位图的左上角坐标
        canvas.drawBitmap(topBitmap, pointF.x, pointF.y, null);
        // A save followed at once by restore leaves the canvas state as it was.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newbitmap;
    }

    /**
     * 保存bitmap到文件
     *
     * @param path   相对于外部存储根目录的文件路径
     * @param bitmap 图片
     */
    public static void saveToFile(String path, Bitmap bitmap) {

        // A null bitmap makes the call do nothing.
        if (bitmap != null) {
            // The path is joined to the external storage root with a slash. Parent directories are
            // not created, so they must already exist; otherwise opening the stream fails and the
            // method returns without writing.
            File fileDirs = new File(Environment
                    .getExternalStorageDirectory()
                    + "/"
                    + path);
            try
            {
                // An IOException here is ignored; the FileOutputStream below creates or truncates
                // the file anyway.
                fileDirs.createNewFile();
            }
            catch (IOException e)
            {
            }
            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(fileDirs);
            }
            catch (FileNotFoundException e)
            {
                ThrowableExtension.printStackTrace(e);
            }
            if (fos == null) {
                return;
            }
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(CompressFormat.PNG, 100, fos);

            try
            {
                fos.flush();
            }
            catch (IOException e)
            {
                ThrowableExtension.printStackTrace(e);
            }
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * 将bitmap转为byte类型
     */
    public static byte[] toByteArray(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // JPEG stores no alpha channel; quality 100 is the highest setting.
        bm.compress(Bitmap.CompressFormat.JPEG, 100,baos);

        try
        {
            baos.flush();
            baos.close();
            // The input bitmap is recycled after encoding, so the caller loses it. flush and close
            // do nothing on an in-memory stream, and toByteArray still returns the written bytes
            // after close.
            bm.recycle();
        }
        catch (IOException e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return baos.toByteArray();
    }

    /**
     * 将byte转化为bitmap
     */
    public static Bitmap toBitmap(byte[] b) {
        // decodeByteArray returns null when the bytes are not a decodable image, so null comes
        // back for bad data as well as for null input.
        if (b != null)
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        else
            return null;
    }
}
