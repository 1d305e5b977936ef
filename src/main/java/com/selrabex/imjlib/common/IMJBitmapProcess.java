/*
 * Turns an Android bitmap into a two-level dithered image. toDither limits the width, converts
 * pixels to gray levels held in a TImage, chooses brightness and contrast settings from a gray
 * histogram, remaps the levels through lookup tables sampled from cubic splines
 * (ImgBrightnessContrast, ImgAdjustData2, TOrderCSpline), then thresholds by error diffusion and
 * writes the result back into the bitmap. The TImage carries the pixels between these steps, with
 * m_type marking its stage.
 */
package com.selrabex.imjlib.common;

import android.graphics.Bitmap;
import android.graphics.Color;

public class IMJBitmapProcess {
	/**
	 * If any step throws, the stack trace is printed and the bitmap is returned as far as it got.
	 * Bitmaps wider than widthPixel are scaled down; narrower ones keep their size.
	 */
	public static Bitmap toDither(Bitmap bmp, int widthPixel){
		if(bmp==null)
			return null;
		
		Bitmap mBitmap = null;
		if(bmp.getWidth()>widthPixel)
			mBitmap = toWidth(bmp, widthPixel);
		else
			mBitmap = IMJBitmap.copy(bmp);
		
		Clog.v("图像格式="+mBitmap.getConfig().toString());
		try {
			int biWidth, biHeight;
			int i, j;
			int pixelsCount;
			TImage tImg = null;
			int histr[] = new int[256];
			int r, g, b, avg;
			int red;
			int index;

			// convert to 8-bit gray graph
			biWidth = mBitmap.getWidth();
			biHeight = mBitmap.getHeight();
			pixelsCount = biWidth * biHeight;
			int[] pixels = new int[pixelsCount];
			mBitmap.getPixels(pixels, 0, biWidth, 0, 0, biWidth, biHeight);
			mBitmap.setPixels(pixels, 0, biWidth, 0, 0, biWidth, biHeight);

			tImg = new TImage();
			tImg.m_pixels = new int[biWidth * biHeight];
			tImg.m_width = biWidth;
			tImg.m_height = biHeight;
			tImg.m_type = 3;
			tImg.m_0C = 1;
			index = 0;
			for (i = 0; i < biHeight; i++) {
				for (j = 0; j < biWidth; j++) {
					red = pixels[index];
					r = Color.red(red);
					g = Color.green(red);
					b = Color.blue(red);
					// Gray is the truncated mean of red, green and blue; for example (200, 100,
					// 30) gives 110.
					avg = r + g + b;
					avg /= 3;

					avg &= 255;
					tImg.m_pixels[index] = avg;
					histr[avg]++;
					pixels[index] = avg;
					index++;
				}
			}
			mBitmap.setPixels(pixels, 0, biWidth, 0, 0, biWidth, biHeight);
			int front_count = 0; // Point(253-255)
			for (i = 253; i < 256; i++)
				front_count += histr[i];
			int half_count = 0; // Point(239-255)
			for (i = 239; i < 256; i++)
				half_count += histr[i];
			int back_count = 0; // Point(64-192)
			for (i = 64; i < 192; i++)
				back_count += histr[i];

			// && binds tighter than ||: the first setting (brighten, lower contrast) applies when
			// under half the pixels are 239 or more and under 40% are 253 or more, or when over
			// 20% are 64-191; 100 pixels with 30 at 250 and none higher take it. Otherwise the
			// image is darkened.
			if (half_count * 100 < pixelsCount * 50
					&& front_count * 100 < pixelsCount * 40
					|| back_count * 100 > pixelsCount * 20) {
				ImgBrightnessContrast(tImg, 50, -50);
			}
			else {
				ImgBrightnessContrast(tImg, -50, 0);
			}

			ErrorDiffusionByInt(tImg);

			// Diffusion leaves 0 or -1; the mask and byte cast give 0 or -1 again, used for all
			// three channels of an opaque color.
			for (i = 0; i < pixelsCount; i++) {
				index = (byte) (tImg.m_pixels[i] & 255);
				pixels[i] = Color.argb(255, index, index, index);
			}
			mBitmap.setPixels(pixels, 0, biWidth, 0, 0, biWidth, biHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mBitmap;
	}
	
	/**
	 * 图片缩放到指定宽度
	 * @param nWidthTo 指定宽度
	 */
	private static Bitmap toWidth(Bitmap bmpSrc, int nWidthTo){
		int nWidth = bmpSrc.getWidth();
		// Height keeps the aspect ratio, truncated: 400x300 narrowed to 200 becomes 200x150; false
		// turns off filtering.
		int nHeight = (int)((float)bmpSrc.getHeight()/(float)nWidth*(float)nWidthTo);
		return Bitmap.createScaledBitmap(bmpSrc, nWidthTo, nHeight, false);
	}

	/**
	 * 误差将算法
	 */
	public static boolean ErrorDiffusionByInt(TImage img) {
		if (img == null || img.m_pixels == null)
			return false;

		int[] src = null;
		int w, h, x, y, a, b, o, h2, f0, f1, f2, f3, f4;
		int offset, count;
		int[] bins = null;

		src = img.m_pixels;
		// m_type 2 is treated as already two-level and returns at once.
		if (img.m_type == 0 || img.m_type == 1 || img.m_type == 5
				|| img.m_type == 6) {
			src = img.m_pixels;
		} else if (img.m_type == 2) {
			return true;
		}

		w = img.m_width;
		h = img.m_height;

		offset = 0;
		// The padded buffer adds two columns on each side and two rows below, all filled with 255,
		// so error spread past an edge lands in padding; image row y starts at 2 + y*o.
		o = w + 4;

		// extends image boundary
		count = (w + 4) * (h + 2);
		bins = new int[count];
		java.util.Arrays.fill(bins, 255);

		a = 2;
		for (y = 0; y != h; y++) {
			for (x = 0; x < w; x++) {
				bins[a + x] = src[offset + x] & 0xff;
			}
			a += o;
			offset += w;
		}

		// ErrorDiffusionByInt
		for (y = 0; y < h; y++) {
			// a + x - 2 is pixel (x, y); b and h2 start the next two rows, where offsets -4..0
			// reach columns x-2..x+2.
			a = o * y + 4;
			b = a + o;
			h2 = b + o;
			for (x = 0; x < w; x++) {
				f0 = bins[a + x - 2];

				// Levels above 127 become -1 and carry error f0 - 255, others become 0 and carry
				// f0. For f0 = 200 the error is -55, so f1 = -10, f2 = -5, f3 = -2 and f4 = -1
				// after integer division.
				src[w * y + x] = (f0 > 0x7f) ? -1 : 0;

				if (f0 > 0x7f)
					f0 -= 255;

				// spread the error with weights 8/4/2/1 out of 42
				f1 = f0 * 8 / 42;
				f2 = f0 * 4 / 42;
				f3 = f0 * 2 / 42;
				f4 = f0 * 1 / 42;
				bins[a + x - 1] += f1;
				bins[a + x + 0] += f2;

				bins[b + x - 4] += f3;
				bins[b + x - 3] += f2;
				bins[b + x - 2] += f1;
				bins[b + x - 1] += f2;
				bins[b + x + 0] += f3;

				bins[h2 + x - 4] += f4;
				bins[h2 + x - 3] += f3;
				bins[h2 + x - 2] += f2;
				bins[h2 + x - 1] += f3;
				bins[h2 + x + 0] += f4;
			}
		}

		// src is m_pixels itself, so the gray levels have now been replaced by the result.
		img.m_type = 4;
		return true;
	}

	/**
	 * 图像亮度对比度
	 */
	public static void ImgBrightnessContrast(TImage img, int vfrm, int vto) {
		if (img == null || img.m_pixels == null)
			return;

		// map0 applies vfrm (brightness) and map1 applies vto (contrast); a zero argument yields
		// an identity table, and each pixel goes through map0 and then map1.
		int[] map0 = new int[256];
		int[] map1 = new int[256];
		double[] a, b;
		int i;
		float fvfrm, fvto;

		if (vfrm == 0) {
			for (i = 0; i < 256; i++)
				map0[i] = i;
		} else {
			// Control outputs are truncated quadratic fits in vfrm: vfrm = 50 sends 85, 128, 170
			// to 117, 171, 212, while vfrm = -50 takes the six-point branch and sends 128, 192,
			// 223, 247 to 93, 147, 183, 227.
			if (vfrm > 0) {
				a = new double[5];
				b = new double[5];
				a[0] = 0;
				a[1] = 85;
				a[2] = 128;
				a[3] = 170;
				a[4] = 255;
				fvfrm = (float) vfrm;
				b[0] = 0;
				b[1] = (int) (0.0013 * fvfrm * fvfrm + 0.6019 * fvfrm + 83.94);
				b[2] = (int) (-0.0013 * fvfrm * fvfrm + 0.9688 * fvfrm + 126.49);
				b[3] = (int) (-0.0027 * fvfrm * fvfrm + 0.9322 * fvfrm + 172.17);
				b[4] = 255;
			} else {
				a = new double[6];
				b = new double[6];
				a[0] = 0;
				a[1] = 128;
				a[2] = 192;
				a[3] = 223;
				a[4] = 247;
				a[5] = 255;
				fvfrm = (float) vfrm;
				b[0] = 0;
				b[1] = (int) (0.0016 * fvfrm * fvfrm + 0.7613 * fvfrm + 127.5);
				b[2] = (int) (0.0011 * fvfrm * fvfrm + 0.9072 * fvfrm + 190.12);
				b[3] = (int) (-0.0005 * fvfrm * fvfrm + 0.7207 * fvfrm + 220.76);
				b[4] = (int) (-0.0032 * fvfrm * fvfrm + 0.1726 * fvfrm + 244.47);
				b[5] = 255;
			}
			ImgAdjustData2(map0, a, b, a.length);
		}

		if (vto == 0) {
			for (i = 0; i < 256; i++)
				map1[i] = i;
		} else {
			a = new double[5];
			b = new double[5];

			a[0] = 0;
			a[1] = 85;
			a[2] = 128;
			a[3] = 170;
			a[4] = 255;

			// fvto moves the 85 and 170 points apart or together around a fixed 128: vto = -50
			// gives fvto = -9.5, so they map to 94.5 and 160.5, lowering contrast.
			fvto = (vto + 2.5F) / 5.0F;
			b[0] = 0;
			b[1] = 85.0F - fvto;
			b[2] = 128;
			b[3] = fvto + 170.0F;
			b[4] = 255;
			ImgAdjustData2(map1, a, b, 5);
		}

		int index, len;
		len = img.m_height * img.m_width;
		for (i = 0; i < len; i++) {
			index = map0[img.m_pixels[i] & 0xff];
			img.m_pixels[i] = map1[index];
		}
	}

	/**
	 * Builds a straight-line table between ascending control points: indices from x[k-1] to x[k]-1
	 * are interpolated, clamped to 0-255 and truncated, and entry 255 is set to 255. With points
	 * (0,0), (128,64), (255,255), index 64 gets 32.
	 */
	public static int ImgAdjustData(int[] color, double[] x, double[] y, int n) {
		double x0, x1, y0, y1, m, v;
		int i, j, k;

		x0 = x[0];
		y0 = y[0];
		i = (int) x0;
		color[0] = 0;
		for (k = 1; k < n; k++) {
			x1 = x[k];
			y1 = y[k];
			m = (y1 - y0) / (x1 - x0);
			j = (int) x1;
			for (; i < j; i++) {
				v = (i - x0) * m + y0;
				if (v < 0)
					color[i] = 0;
				else if (v > 255)
					color[i] = 255;
				else
					color[i] = (int) v;
			}
			x0 = x1;
			y0 = y1;
		}
		color[255] = 255;

		return 1;
	}

	/**
	 * Spline2 with end values 0 gives a spline with zero second derivative at both ends; it is
	 * sampled at 0-255 and truncated, without clamping.
	 */
	public static int ImgAdjustData2(int[] color, double[] x, double[] y, int n) {
		TOrderCSpline cs = new TOrderCSpline();
		double[] m;
		int i;

		m = cs.Spline2(x, y, n, 0, 0);
		for (i = 0; i < 256; i++) {
			color[i] = (int) cs.Splint(x, y, m, n, i);
		}
		return 1;
	}

	static class TOrderCSpline {
		// 三次样条插值
		// 输入：已知点的个数(点从0开始，到n－1结束)
		// 输出：第0点，第1点... 第n－1点。

		/**
		 * 得到fy
		 */
		double Splint(double[] xa, double[] ya, double[] m, int n, double x) {
			// Binary search narrows klo..khi to the interval holding x, so xa must ascend; for xa
			// = {0, 85, 128, 170, 255} and x = 100 it ends at 1 and 2. m holds the second
			// derivatives at the control points.
			int klo, khi, k;
			double h, b, a;

			klo = 0;
			khi = n - 1;
			while (khi - klo > 1) {
				k = (khi + klo) >> 1;
				if (xa[k] > x)
					khi = k;
				else
					klo = k;
			}
			h = xa[khi] - xa[klo];
			a = xa[khi] - x;
			b = x - xa[klo];

			double fy = (0.0d);

			a /= h;
			b /= h;
			fy = a * ya[klo] + b * ya[khi] + ((a * a * a - a) * m[klo] + (b * b
					* b - b) * m[khi]) * h * h / 6;
			return fy;
		}

		/**
		 * 得到pData
		 */
		double[] Splints(double[] xa, double[] ya, double[] m, int n) {
			int klo, khi, k = 0;
			double a, b, h, y0, y1, m0, m1;
			double[] fy = new double[256];

			// the values read here are never stored, so the returned table stays zero
			for (klo = 0; klo < n - 1; klo = khi)
			{
				khi = klo + 1;
				h = xa[khi] - xa[klo];
				for (; k <= xa[khi]; k++) {
					a = xa[khi] - k;
					b = k - xa[klo];
					y0 = ya[0];
					y1 = ya[n - 1];
					m0 = m[0];
					m1 = m[n - 1];
				}
			}
			return fy;
		}

		/**
		 * 得到m
		 */
		double[] Spline1(double[] xa, double[] ya, int n, double yp_start,
				double yp_end) {
			// Solves for all n second derivatives with the end slopes fixed at yp_start and
			// yp_end: a tridiagonal system with 2 on the diagonal, mu below and lambda above,
			// solved by forward elimination into upper and z and then back substitution.
			int i;

			double[] mu = new double[n];
			double[] diag = new double[n];
			double[] lambda = new double[n];
			double[] rhs = new double[n];
			double[] delta = new double[n];
			double[] upper = new double[n];
			double[] z = new double[n];
			double[] h = new double[n];

			double[] m = new double[n];

			for (i = 0; i < n; i++)
				diag[i] = (2);
			for (i = 0; i < n - 1; i++)
				h[i] = xa[i + 1] - xa[i];

			for (i = 1; i < n - 1; ++i)
				mu[i] = h[i - 1] / (h[i - 1] + h[i]);
			mu[n - 1] = (1);

			lambda[0] = (1);
			for (i = 1; i < n - 1; ++i)
				lambda[i] = h[i] / (h[i - 1] + h[i]);

			for (i = 0; i < n - 1; ++i)
				delta[i] = (ya[i + 1] - ya[i]) / (xa[i + 1] - xa[i]);

			rhs[0] = (delta[0] - yp_start) * 6 / h[0];
			rhs[n - 1] = (yp_end - delta[n - 2]) * 6 / h[n - 2];

			for (i = 1; i <= n - 2; ++i)
				rhs[i] = ((delta[i] - delta[i - 1]) * 6 / (h[i - 1] + h[i]));

			upper[0] = lambda[0] / diag[0];
			for (i = 1; i <= n - 2; ++i)
				upper[i] = (lambda[i] / (diag[i] - mu[i] * upper[i - 1]));

			z[0] = rhs[0] / diag[0];
			for (i = 1; i <= n - 1; ++i)
				z[i] = ((rhs[i] - mu[i] * z[i - 1]) / (diag[i] - mu[i]
						* upper[i - 1]));

			m[n - 1] = z[n - 1];
			for (i = n - 2; i >= 0; --i)
				m[i] = z[i] - upper[i] * m[i + 1];

			return m;

		}

		/**
		 * 得到m
		 */
		double[] Spline2(double[] xa, double[] ya, int n, double yp_start,
				double yp_end) {
			// Fixes m[0] and m[n-1] at yp_start and yp_end as second derivatives and solves only
			// m[1]..m[n-2] by the same elimination, with the known ends moved into rhs[1] and
			// rhs[n-2].
			int i, k;
			double[] m = new double[n];

			// Initialize Variables
			double[] mu = new double[n];
			double[] diag = new double[n];
			double[] lambda = new double[n];
			double[] rhs = new double[n];
			double[] delta = new double[n];
			double[] upper = new double[n];
			double[] z = new double[n];
			double[] h = new double[n];

			for (i = 0; i < n; i++)
				diag[i] = (2);

			// Set up right-hand side
			// Step 1. Calculate h
			// Step 2. Calculate lamda
			// Step 3. Calculate mu
			// Step 4. Calculate delta
			// Step 5. Calculate rhs

			// Step 1. Calculate h
			for (i = 0; i < n - 1; i++) {
				h[i] = xa[i + 1] - xa[i];
			}
			// Step 3. Calculate mu
			for (i = 1; i < n - 1; ++i)
				mu[i] = h[i - 1] / (h[i - 1] + h[i]);

			mu[n - 1] = (1);

			lambda[0] = (1);
			// Step 2. Calculate lamda
			for (i = 1; i < n - 1; ++i)
				lambda[i] = h[i] / (h[i - 1] + h[i]);

			// Step 4. Calculate delta
			for (i = 0; i < n - 1; ++i)
				delta[i] = (ya[i + 1] - ya[i]) / (xa[i + 1] - xa[i]);

			// Step 5. Calculate rhs
			for (i = 1; i < n - 1; ++i)
				rhs[i] = ((delta[i] - delta[i - 1]) * 6 / (h[i - 1] + h[i]));

			rhs[1] -= mu[1] * yp_start;
			rhs[n - 2] -= lambda[n - 2] * yp_end;
			upper[1] = lambda[1] / diag[1];
			for (k = 2; k < n - 2; ++k)
				upper[k] = (lambda[k] / (diag[k] - mu[k] * upper[k - 1]));

			z[1] = rhs[1] / diag[1];
			for (k = 2; k < n - 1; ++k)
				z[k] = ((rhs[k] - mu[k] * z[k - 1]) / (diag[k] - mu[k]
						* upper[k - 1]));

			m[n - 2] = z[n - 2];
			for (k = n - 3; k > 0; --k)
				m[k] = z[k] - upper[k] * m[k + 1];

			m[0] = yp_start; // Set first and last
			m[n - 1] = yp_end;

			return m;
		}
	}

	/**
	 * m_pixels holds m_width*m_height levels in row order; m_type is 3 once toDither fills it and
	 * 4 after diffusion, and 2 makes ErrorDiffusionByInt skip its work.
	 */
	static class TImage {
		public int[] m_pixels;
		public int m_width, m_height;
		public int m_type;
		public int m_0C;
	}

}
