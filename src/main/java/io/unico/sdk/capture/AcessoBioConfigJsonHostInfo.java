/*
 * Turns a camera Image in YUV_420_888 into an ARGB_8888 Bitmap. toBitmap allocates the output and
 * a byte buffer, and copyYuvPlanes repacks the cropped planes into that buffer in NV21 order. A
 * RenderScript YUV-to-RGB intrinsic then converts the buffer into the bitmap. The buffer must be
 * filled before it is copied into the RenderScript input allocation, because the conversion reads
 * only that allocation.
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class AcessoBioConfigJsonHostInfo {

    // Converts a YUV_420_888 image into an ARGB bitmap by repacking it as NV21.
    public static Bitmap toBitmap(Image imageProxy, Context context) {

        Bitmap bitmap = Bitmap.createBitmap(imageProxy.getWidth(), imageProxy.getHeight(), Bitmap.Config.ARGB_8888);

        int pixelCount = imageProxy.getCropRect().width() * imageProxy.getCropRect().height();
        // YUV_420_888 reports 12 bits per pixel, so the buffer holds 1.5 bytes per cropped pixel:
        // a 640x480 crop gives 307200 pixels and 460800 bytes.
        ByteBuffer nv21Buffer = ByteBuffer.allocateDirect(
                ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) * pixelCount / 8);
        ((Buffer) nv21Buffer).rewind();

        // The pixel count is passed as totalSize because it is where the Y block ends and the
        // chroma block begins.
        copyYuvPlanes(imageProxy, nv21Buffer.array(), pixelCount);


        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

        Allocation yuvDataInAlloc = Allocation.createSized(rs,
                new Type.Builder(rs, Element.YUV(rs))
                        .setYuvFormat(ImageFormat.NV21)
                        .create().getElement(),
                nv21Buffer.array().length);

        Allocation rgbDataOutAlloc = Allocation.createFromBitmap(rs, bitmap);
        // Order matters: the bytes go into the input allocation and are bound by setInput before
        // forEach converts, and copyTo moves the output into the bitmap last.
        yuvDataInAlloc.copyFrom(nv21Buffer.array());
        yuvToRgbIntrinsic.setInput(yuvDataInAlloc);
        yuvToRgbIntrinsic.forEach(rgbDataOutAlloc);
        rgbDataOutAlloc.copyTo(bitmap);

        return bitmap;
    }

    // Writes Y first, then interleaves V and U after it (NV21 layout).
    private static void copyYuvPlanes(Image imageProxy, byte[] bytes, int totalSize) {
        Rect crop = imageProxy.getCropRect();
        int shift = 0;
        Image.Plane[] planes = imageProxy.getPlanes();

        for (int plane = 0; plane < planes.length; plane++) {
            int pixelStride;
            int dstPos;
            // Y is written from offset 0, one byte per sample. Plane 1 starts at totalSize + 1 and
            // plane 2 at totalSize, both stepping by 2, so plane 2 fills the even chroma bytes and
            // plane 1 the odd ones.
            switch (plane) {
                case 0:
                    dstPos = 0;
                    pixelStride = 1;
                    break;
                case 1:
                    dstPos = totalSize + 1;
                    pixelStride = 2;
                    break;
                case 2:
                    dstPos = totalSize;
                    pixelStride = 2;
                    break;
                default:
                    dstPos = 0;
                    pixelStride = 0;
            }

            Image.Plane imagePlane = planes[plane];
            ByteBuffer buffer = imagePlane.getBuffer();
            int buffStride = imagePlane.getRowStride();
            shift = imagePlane.getPixelStride();

            // Chroma planes are subsampled by two, so the crop is halved: a crop of (10, 20, 650,
            // 500) reads chroma from (5, 10, 325, 250).
            Rect area = (plane == 0)
                    ? crop
                    : new Rect(crop.left / 2, crop.top / 2, crop.right / 2, crop.bottom / 2);

            int planeWidth = area.width();
            int planeHeight = area.height();

            byte[] rowData = new byte[imagePlane.getRowStride()];
            // Bytes spanning one row's samples: width 320 with source pixel stride 2 gives 639,
            // ending on the last sample instead of the padding after it.
            int bufferLength = (shift == 1 && pixelStride == 1) ? planeWidth : (planeWidth - 1) * shift + 1;

            for (int row = 0; row < planeHeight; ++row) {
                ((Buffer) buffer).position(buffStride * (row + area.top) + area.left * shift);
                // Bulk copy is used only when source and destination are both packed; otherwise
                // the sample at col * shift goes to every pixelStride-th destination byte.
                if (shift == 1 && pixelStride == 1) {
                    buffer.get(bytes, dstPos, bufferLength);
                    dstPos += bufferLength;
                } else {
                    buffer.get(rowData, 0, bufferLength);
                    for (int col = 0; col < planeWidth; ++col) {
                        bytes[dstPos] = rowData[col * shift];
                        dstPos += pixelStride;
                    }
                }
            }
        }
    }
}
