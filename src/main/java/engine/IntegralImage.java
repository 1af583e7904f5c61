/*
 * Builds summed-area tables of pixel values and of their squares over a rectangular region of an
 * 8-bit image, so that the count, sum and squared sum of any sub-rectangle come from four table
 * reads. setImage must run first: it records the region and source origin and calls buildSums to
 * fill both tables. getRectStats and getRectSum then read those tables using the same region
 * coordinates.
 */
package engine;

/**
 * Integral image of a region, holding running sums and squared sums
 * so that statistics of any sub-rectangle can be read in constant time.
 */
public class IntegralImage
{
 /**
  * Region in image coordinates that the tables cover; rectangles passed to the getters use the
  * same coordinates.
  */
 Rect region;
 Point origin;
 
 /**
  * Both tables hold (width + 1) * (height + 1) entries with row 0 and column 0 zero; the entry at
  * row y, column x holds the total of the pixels above and to the left.
  */
 int sums[] = null;
 int squaredSums[] = null;
 int width;
 int height;
 
 IntegralImage()
 {
 }
 
 void setImage(byte[] points, Point dim, Point org, Rect bnd)
 {
 	region = bnd;

     width = region.width();
     height = region.height();
   
   // row stride of the source, rounded up to a multiple of 4
   int stride = (dim.x + 3) / 4 * 4;
   
   origin = org;

   buildSums(points, stride);
   
 }
 
 void buildSums(byte[] points, int stride)
 {
 boolean debugFlag = PatchSurface.debugFlag;  
 // Lookup table of squares for 0..255, so each pixel needs no multiply.
 int[] sq = new int[256];
 
 for(int i=0; i < 256; i++)
 {
 sq[i] = i * i;
 if(debugFlag)
 break;
 }
 
   int i, j, off, ii, off0;

   int num = width;
   
   int w = num + 1;
   
   sums = null;
   squaredSums = null;
   
   sums = new int[w * (height + 1)];
   squaredSums = new int[w * (height + 1)];
   
   int sum = 0;
   int sum2 = 0;

   // The width is split into groups of four plus a remainder; for example, width 6 gives one
   // unrolled pass and two leftover pixels.
   int num2 = num / 4;
   int ii0 = num - num2 * 4;
   
   for (i = 1; i <= height; i++)
   {
     off = i * w;
     off0 = off - w;
 
     int j2 = i * w;
     int jj2 = j2 - w;

     // Index of the first pixel of region row i - 1 in the source buffer, whose top-left pixel
     // sits at origin; pixels are read as unsigned through & 0xFF.
     ii = (region.top - origin.y + i - 1) * stride + region.left - origin.x;

     sums[off] = 0;
     squaredSums[j2] = 0;

     // four pixels per pass; sum and sum2 carry the running row totals
     for (j = 0; j < num2; j++)
     {
       // sums[off] - sums[off0] is the running total of this row so far, so sum becomes the row
       // total through this pixel and adding the entry above gives the table value.
       sum = sums[off] + (points[ii] & 0xFF) - sums[off0];

       sum2 = squaredSums[j2] + sq[points[ii] & 0xFF] - squaredSums[jj2];

       sums[off + 1] = sums[off0 + 1] + sum;

       squaredSums[j2 + 1] = squaredSums[jj2 + 1] + sum2;

       sum += points[ii + 1] & 0xFF;
 
       sum2 += sq[points[ii + 1] & 0xFF];

       sums[off + 2] = sums[off0 + 2] + sum;

       squaredSums[j2 + 2] = squaredSums[jj2 + 2] + sum2;

       sum += points[ii + 2] & 0xFF;
 
       sum2 += sq[points[ii + 2] & 0xFF];

       sums[off + 3] = sums[off0 + 3] + sum;

       squaredSums[j2 + 3] = squaredSums[jj2 + 3] + sum2;

       // The fourth pixel is added inline; the next pass recovers the row total from the table
       // instead of reusing sum.
       sums[off + 4] = sums[off0 + 4] + sum + (points[ii + 3] & 0xFF);

       squaredSums[j2 + 4] = squaredSums[jj2 + 4] + sum2 + sq[points[ii + 3] & 0xFF];
 
       ii += 4;
       
       off += 4;

       j2 += 4;

       off0 += 4;

       jj2 += 4;
       
       if(debugFlag)
       break;
     }
     
     // remaining pixels of the row
     for (j = 0; j < ii0; j++)
     {
       // Same recurrence in four-corner form: above plus left minus above-left plus the pixel.
       sums[off + 1] = sums[off0 + 1] - sums[off0] + sums[off] + (points[ii] & 0xFF);
       off++;
       off0++;

       squaredSums[j2 + 1] = squaredSums[jj2 + 1] - squaredSums[jj2] + squaredSums[j2] + sq[points[ii] & 0xFF];
       j2++;
       jj2++;
       ii++;
       if(debugFlag)
       break;
     }

     if(debugFlag)
     break;
   }
 }
 
 
 int getRectStats(Rect r, int[] stats)
 {
   // Pixel count with right and bottom exclusive.
   int n = (r.right - r.left) * (r.bottom - r.top);

   // An empty or inverted rectangle yields zero stats and returns 0.
   if (n <= 0)
   {
     stats[0] = 0;
     stats[1] = 0;
     stats[2] = 0;
     return 0;
   }
   
   // o1 + x indexes row r.top at column x - region.left; e.g. with region left 10, top 20, width 5
   // and r.top 21, o1 = 6 - 10 = -4 and o1 + 13 = 9, which is row 1, column 3.
   int o1 = (r.top - region.top) * (width + 1) - region.left;
   int o2 = (r.bottom - region.top) * (width + 1) - region.left;

   stats[0] = n;
 
   // Four-corner difference gives the sum; stats[2] does the same for squares, which together with
   // n is enough to derive the mean and variance.
   stats[1] = (sums[(o2 + r.right)] - sums[(o1 + r.right)] - sums[(o2 + r.left)] + sums[(o1 + r.left)]);

   stats[2] = (squaredSums[(o2 + r.right)] - squaredSums[(o1 + r.right)] - squaredSums[(o2 + r.left)] + squaredSums[(o1 + r.left)]);

   return 1;
 }
 

 int getRectSum(Rect r, int[] dst)
 {
	   // No emptiness check here; the rectangle must lie within the region or the indices leave
	   // the table.
	   int o1 = (r.top - region.top) * (width + 1) - region.left;
	   int o2 = (r.bottom - region.top) * (width + 1) - region.left;
	 
	   dst[0] = (sums[(o2 + r.right)] - sums[(o1 + r.right)] - sums[(o2 + r.left)] + sums[(o1 + r.left)]);
	 
	   return 1;

 }
 
}
