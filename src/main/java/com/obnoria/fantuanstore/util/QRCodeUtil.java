/*
 * Renders text as a QR code bitmap with ZXing, optionally with a logo stamped in the center. Each
 * createQRCodeBitmap encodes the content with optional charset, error-correction and margin hints.
 * It paints every cell of the resulting bit matrix in one of two colors into a width-by-height
 * ARGB_8888 bitmap and returns it. The longer overload then passes that bitmap to addLogo when a
 * logo is given. Empty content, a negative size or an encoding failure returns null.
 */
package com.obnoria.fantuanstore.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {
	/**
	 * 生成二维码
	 * 
	 * @param content     内容
	 * @param width       宽度
	 * @param height      高度
	 * @param character   字符集
	 * @param errorLevel  纠错等级
	 * @param margin      边框距
	 * @param color_black 黑块色
	 * @param color_white 白块色
	 */
	public static Bitmap createQRCodeBitmap(String content, int width, int height, String character, String errorLevel,
											String margin, int color_black, int color_white) {
		// 字符串内容判空
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		// 宽 高 尺寸校验
		if (width < 0 || height < 0) {
			return null;
		}
		// Each hint is added only when its string is non-empty, so ZXing's defaults apply to any
		// hint left blank.
		try {
			/** 1.设置二维码相关配置 */
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			// 字符转码格式设置
			if (!TextUtils.isEmpty(character)) {
				hst.put(EncodeHintType.CHARACTER_SET, character);
			}
			// 容错级别设置
			if (!TextUtils.isEmpty(errorLevel)) {
				hst.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
			}
			// 空白边距设置
			if (!TextUtils.isEmpty(margin)) {
				hst.put(EncodeHintType.MARGIN, margin);
			}
			/** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hst);
			/** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
			int[] pixels = new int[width * height];
			// Pixels are stored row by row. With width 200, cell (x=3, y=1) lands at index 1*200+3
			// = 203, which matches the stride of width passed to setPixels below.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * width + x] = color_black;// 黑色色块像素设置
					} else {
						pixels[y * width + x] = color_white;// 白色色块像素设置
					}
				}
			}
			/** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only after a WriterException, which is printed and turned into a null result.
		return null;
	}

	/**
	 * 在二维码中间添加Logo图案
	 */
	private static Bitmap addLogo(Bitmap src, Bitmap logo,float radio) {
		// A null source returns null, and a null logo returns the source unchanged.
		if (src == null) {
			return null;
		}
		if (logo == null) {
			return src;
		}
		// A ratio outside 0 to 1 falls back to 0.2, which makes the logo span one fifth of the
		// code's width and height.
		if (radio < 0 || radio > 1) {
			radio = 0.2f;
		}

		// 获取图片的宽高
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		
		// 创建画布
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		
		// 设置缩放比例
		float sx = srcWidth*radio / logoWidth;
		float sy = srcHeight*radio / logoHeight;
		canvas.scale(sx, sy, srcWidth / 2, srcHeight / 2);
		// Centers use integer division, so odd sizes can shift the logo by a pixel.
		canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);
		return bitmap;
	}
	/**
	 * 生成二维码
	 * 
	 * @param content
	 *            内容
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param character
	 *            字符集
	 * @param errorLevel
	 *            纠错等级
	 * @param margin
	 *            边框距
	 * @param color_black
	 *            黑块色
	 * @param color_white
	 *            白块色
     * @param logo_bm     logo图（传null为不添加）
	 */
	public static Bitmap createQRCodeBitmap(String content, int width, int height, String character, String errorLevel,
											String margin, int color_black, int color_white, Bitmap logo_bm, float logoScale) {
		// 字符串内容判空
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		// 宽 高 尺寸校验
		if (width < 0 || height < 0) {
			return null;
		}
		try {
			/** 1.设置二维码相关配置 */
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			// 字符转码格式设置
			if (!TextUtils.isEmpty(character)) {
				hst.put(EncodeHintType.CHARACTER_SET, character);
			}
			// 容错级别设置
			if (!TextUtils.isEmpty(errorLevel)) {
				hst.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
			}
			// 空白边距设置
			if (!TextUtils.isEmpty(margin)) {
				hst.put(EncodeHintType.MARGIN, margin);
			}
			/** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hst);
			/** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * width + x] = color_black;// 黑色色块像素设置
					} else {
						pixels[y * width + x] = color_white;// 白色色块像素设置
					}
				}
			}
			/** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象 */
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// logoScale is used only when a logo is given; addLogo validates its range.
			if (logo_bm != null) {
			    return addLogo(bitmap, logo_bm, logoScale);
            }else {
                return bitmap;
            }
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
