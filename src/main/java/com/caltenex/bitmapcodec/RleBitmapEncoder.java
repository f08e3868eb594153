/*
 * Builds the byte payload for an array of bitmaps. encodeBitmaps runs encodeRle on each non-null
 * bitmap and joins the results end to end, with no separators or counts between them. encodeRle
 * reads each row's pixels through ColorUtil.convertColor and splits each row into runs of up to
 * 255 equal pixels. If the run-length form would not be smaller, it falls back to plain 2-byte
 * pixel values.
 */
package com.caltenex.bitmapcodec;

import android.graphics.Bitmap;

import com.caltenex.transfer.BaseBitmapTransfer;
import com.caltenex.util.ByteUtil;
import com.caltenex.util.ColorUtil;
import com.caltenex.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Rle编码器
 * <p>
 * 压缩无效时使用原始像素数据
 */
public class RleBitmapEncoder extends BaseBitmapTransfer {

    @Override
    public byte[] encodeBitmaps(boolean isDrawDots,
                                Bitmap[] bitmaps) {
        if (null == bitmaps || bitmaps.length < 1) {
            return null;
        }

        // Two passes are needed because the output array can only be sized once every per-bitmap
        // length is known. Null entries are skipped and add nothing.
        List<byte[]> dataList = new ArrayList<>();
        int dataLength = 0;
        for (Bitmap bitmap : bitmaps) {
            if (null == bitmap) {
                continue;
            }

            byte[] bm = encodeRle(bitmap);
            dataLength += bm.length;
            dataList.add(bm);
        }

        // Only reached with 0 when every entry was null (or every bitmap had no pixels), so such
        // input returns null instead of an empty array.
        if (0 == dataLength) {
            return null;
        }

        byte[] content = new byte[dataLength];
        int index = 0;

        for (byte[] bm : dataList) {
            int length = bm.length;
            System.arraycopy(bm, 0, content, index, length);
            index += length;
        }

        return content;
    }

    /**
     * <pre>
     * <bitmap format> 固定 (uint16) 0x0821
     * <line length 0> （每行RLE数据的字节数）(uint16)
     * <line length 1> （每行RLE数据的字节数）(uint16)
     *      ……
     * <line length n> （每行RLE数据的字节数）(uint16)
     * <rle data 0>    (3 Bytes):  <pixel value (uint16)> <count (uint8)>
     *      ……
     * <rle data n>    (3 Bytes):  <pixel value (uint16)> <count (uint8)>
     * </pre>
     * <p>
     * 宽度小于30或压缩后不更小时，输出每个像素的2字节原始数据
     */
    public final byte[] encodeRle(Bitmap bitmap) {
        // A single call fills the run lists and the raw pixel list together, so the second pass
        // can choose either output without reading the bitmap again.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Rows narrower than 30 pixels never use run-length output. This also covers width 1,
        // where the inner loop never runs, so no run is recorded and the line length stays 0.
        boolean isRlePixel = (bitmapWidth < 30) ? false : true;
        List<Integer> colorCollects = new ArrayList<>();
        List<Integer> pixelValues = new ArrayList<>();
        List<Integer> pixelLengths = new ArrayList<>();
        List<Integer> lengthForLines = new ArrayList<>();

        for (int y = 0; y < bitmapHeight; y++) {
            int lengthForLine = 0;
            // The first pixel of each row opens the first run, so x starts at 1 and runs never
            // cross a row boundary.
            int lineColor = ColorUtil.convertColor(bitmap.getPixel(0, y));
            //添加跳过的第一个像素点
            colorCollects.add(lineColor);

            int pixelCount = 1;
            for (int x = 1; x < bitmapWidth; x++) {
                int pixelColor = ColorUtil.convertColor(bitmap.getPixel(x, y));
                //收集所有的像素颜色，不压缩时使用
                colorCollects.add(pixelColor);

                if (pixelColor == lineColor) {
                    pixelCount++;
                    // The count is uint8, so a run is cut at 255 and the current pixel starts a
                    // new run. For 300 equal pixels, pixel 256 pushes the count to 256, which
                    // emits (color, 255) and resets to 1; the row end then emits (color, 45).
                    if (255 < pixelCount) {
                        pixelValues.add(lineColor);
                        pixelLengths.add(255);

                        lengthForLine += 3;
                        pixelCount = 1;
                    }
                } else {
                    //不相等，说明需要生成数据
                    pixelValues.add(lineColor);
                    pixelLengths.add(pixelCount);

                    lineColor = pixelColor;
                    lengthForLine += 3;
                    pixelCount = 1;
                }

                // The last pixel of a row always flushes the open run, whether it extended that
                // run or just started one.
                if (x == bitmapWidth - 1) {
                    pixelValues.add(lineColor);
                    pixelLengths.add(pixelCount);

                    lengthForLine += 3;
                }
            }

            lengthForLines.add(lengthForLine);
        }
        //数据部分的起始位置:2(header)+2*y(每行长度).
        int dataStart = ((2) + (bitmapHeight * 2));
        // The total starts past the 2-byte format and the per-row uint16 lengths. Once it passes
        // 65535, raw output is forced and the loop stops, so the logged value is partial in that
        // case.
        int totalLength = dataStart;
        for (int y = 0; y < bitmapHeight; y++) {
            int lengthForLine = lengthForLines.get(y);
            totalLength += lengthForLine;
            if (65535 < totalLength) {
                isRlePixel = false;
                break;
            }
        }

        Logger.log("totalLength: " + totalLength);

        byte[] rleData;
        // Run-length output is chosen only when it is strictly shorter than raw size. Example: a
        // 40x2 single-colour bitmap gives 6 + 3 + 3 = 12 bytes against 40*2*2 = 160, so runs are
        // used.
        if (isRlePixel && (totalLength < bitmapWidth * bitmapHeight * 2)) {
            rleData = new byte[totalLength];
            rleData[0] = 0x08;
            rleData[1] = 0x21;

            for (int i = 0; i < lengthForLines.size(); i++) {
                byte[] length = ByteUtil.toUint16Bytes(lengthForLines.get(i));
                int dataIndex = 2 + (i * 2);
                rleData[dataIndex] = length[0];
                rleData[dataIndex + 1] = length[1];
            }

            for (int i = 0; i < pixelValues.size(); i++) {
                byte[] pixel = ByteUtil.toUint16Bytes(pixelValues.get(i));
                int dataIndex = dataStart + (i * 3);
                rleData[dataIndex] = pixel[0];
                rleData[dataIndex + 1] = pixel[1];
                // The count fits in one byte because the split above keeps every run between 1 and
                // 255.
                rleData[dataIndex + 2] = pixelLengths.get(i).byteValue();
            }
        } else {
            // The fallback has no format marker or line lengths: it is width*height values of 2
            // bytes each, in row order.
            rleData = new byte[colorCollects.size() * 2];
            for (int i = 0; i < colorCollects.size(); i++) {
                byte[] pixel = ByteUtil.toUint16Bytes(colorCollects.get(i));
                rleData[i * 2] = pixel[0];
                rleData[i * 2 + 1] = pixel[1];
            }
        }

        return rleData;
    }
}
