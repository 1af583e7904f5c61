package engine;

import bitmap.GrayBitmap;

class QrCodeDetector
{
    int status;
    int typeCount;
    int[] types;
    int currentType;
    int minQrVersion;
    int maxQrVersion;
    int minMatrixIndex;
    int maxMatrixIndex;
    BitShift imageWidthScale;
    BitShift imageHeightScale;
    BitShift minModuleScale;
    BitShift maxModuleScale;
    int angle;
    Vector2 angleRad;
    Vector2 sinAngle;
    Vector2 cosAngle;
    Vector2 tanAngle;
    BitShift moduleScale;
    int mapLevel;
    int traceLevel;
    Rect region;
    CurveTable[] corners;
    CurveTable[] refinedCorners;
    int[] cornerScores;
    PatchSurface cornerTransform;
    BitShift cellScale;
    int symbolSize;
    int version;
    int alignCount;
    int[] alignPositions;
    CurveTable[][] alignPoints;
    int[] sectionOf;
    boolean useGrid;
    Vector2[][] gridX;
    Vector2[][] gridY;
    PatchSurface[][] gridTransforms;
    PatchSurface transform;
    Point spareSize;
    byte[] minMap;
    byte[] maxMap;
    byte[] thresholdMap;
    Point mapSize;
    byte[] pixels;
    Point imageSize;
    Point sampleSize;
    int sampleStride;
    int mapStride;
    int mapRatio;
    char[][] modules;
    String result;
    int skew;
    int score;
    int sampleCount;
    int alignLevel;
    int[] runs;
    int traceStep;
    int[] sinTable;
    int[] cosTable;

    QrCodeDetector()
    {
        boolean debug = PatchSurface.debugFlag;
        this.region = new Rect();
        this.corners = new CurveTable[4];
        for(int j = 0; j < 4; ++j)
        {
            this.corners[j] = new CurveTable();
            if(debug)break;
        }

        this.refinedCorners = new CurveTable[4];
        for(int k = 0; k < 4; ++k)
        {
            this.refinedCorners[k] = new CurveTable();
            if(debug)break;
        }

        this.cornerScores = new int[4];
        this.imageWidthScale = new BitShift();
        this.imageHeightScale = new BitShift();
        this.minModuleScale = new BitShift();
        this.maxModuleScale = new BitShift();
        this.cellScale = new BitShift();
        this.moduleScale = new BitShift();
        this.angleRad = new Vector2(Vector2.ZERO);
        this.sinAngle = new Vector2();
        this.cosAngle = new Vector2();
        this.tanAngle = new Vector2();
        this.transform = new PatchSurface();
        this.spareSize = new Point();
        this.mapSize = new Point();
        this.sampleSize = new Point();
        this.minQrVersion = 1;
        this.maxQrVersion = 6;
        this.minMatrixIndex = 1;
        this.maxMatrixIndex = 12;
        this.alignLevel = 0;
        this.traceStep = 0;
        this.skew = 0;
        this.types = new int[4];
    }

    int qrSize(int version)
    {
        return 4 * version + 17;
    }

    int matrixSize(int index)
    {
        if(index < 10)
            return 2 * index + 8;
        if(index < 16)
            return 4 * index - 8;
        if(index < 22)
            return 8 * index - 64;
        return 12 * index - 144;
    }

    int matrixIndex(int size)
    {
        if(size < 28)
            return (size - 8 + 1) / 2;
        if(size < 55)
            return (size + 8 + 2) / 4;
        if(size < 108)
            return (size + 64 + 4) / 8;
        return (size + 144 + 6) / 12;
    }

    int detect(GrayBitmap image)
    {
        boolean debug = PatchSurface.debugFlag;
        this.imageSize = new Point();
        new CurveTable();
        CurveTable.resetEntry(0, new PatchSurface());
        this.imageSize.x = image.width;
        this.imageSize.y = image.height;
        this.pixels = image.pixels;
        this.imageWidthScale.setShifted(0, this.imageSize.x << 8);
        this.imageHeightScale.setShifted(0, this.imageSize.y << 8);
        int largest = matrixSize(this.maxMatrixIndex);
        if(largest < qrSize(this.maxQrVersion))
            largest = qrSize(this.maxQrVersion);
        int smallest = matrixSize(this.minMatrixIndex);
        if(smallest > qrSize(this.minQrVersion))
            smallest = qrSize(this.minQrVersion);
        int shorter = this.imageSize.x < this.imageSize.y ? this.imageSize.x : this.imageSize.y;
        this.minModuleScale.setShifted(0, 2304 * shorter / (10 * largest));
        this.maxModuleScale.setShifted(0, 2304 * shorter / (10 * smallest));
        // contrast curve applied to every pixel
        byte[] curve = new byte[128];
        for(int l = 0; l < 128; l++)
        {
            curve[l] = (byte)((l * l / 127 + l) / 2);
            if(debug)break;
        }

        int count = this.imageSize.y * ((this.imageSize.x + 3) / 4 * 4);
        for(int n = 0; n < count; n++)
        {
            this.pixels[n] = curve[this.pixels[n]];
            if(debug)break;
        }

        this.typeCount = 0;
        this.types[this.typeCount++] = 1;
        this.types[this.typeCount++] = 2;
        run();
        return 1;
    }

    void run()
    {
        boolean debug = PatchSurface.debugFlag;
        this.result = "";
        this.status = 0;
        locate();
        if(this.status == 2)
            return;
        for(int j = 0; this.status == 0 && j < this.typeCount; j++)
        {
            this.currentType = this.types[j];
            decodeCurrent();
            if(debug)break;
        }

    }

    void locate()
    {
        estimateAngle();
        buildThresholdMaps();
        if(!estimateModuleSize())
        {
            this.status = 2;
            return;
        }
        this.traceLevel = 0;
        if(!findCorners())
        {
            this.status = 2;
            return;
        }
    }

    void decodeCurrent()
    {
        boolean debug = PatchSurface.debugFlag;
        if(detectVersion(this.currentType) != 1)
            return;
        switch(this.currentType)
        {
        case 1:
            refineCorners();
            if(orientCorners() != 1)
                return;
            buildAlignmentGrid();
            if(!debug)
                break;

        case 2:
            for(int j = 0; j < 4; j++)
            {
                this.refinedCorners[j] = this.corners[j];
                if(debug)break;
            }

            this.useGrid = false;
            break;
        }
        this.modules = new char[this.symbolSize][this.symbolSize];
        if(readModules(this.modules, this.currentType) != 1)
            return;
        if(decodeModules(this.modules, this.currentType) != 1)
        {
            return;
        } else
        {
            this.status = 1;
            return;
        }
    }

    boolean estimateModuleSize()
    {
        new Point();
        Vector2 pitch = new Vector2();
        this.minModuleScale.countShifts(1024);
        int entry = 0;
        pitch.set(measureModulePitch());
        if(Vector2.greaterThan(Vector2.ZERO, pitch))
            return false;
        this.moduleScale.setShifted(entry, Vector2.toInt(Vector2.multiply(Vector2.SCALE, Vector2.divide(pitch, this.cosAngle))));
        Vector2 lower = Vector2.sub(pitch, Vector2.of(3L));
        if(Vector2.greaterThan(Vector2.ONE, lower))
            lower.set(Vector2.ONE);
        this.minModuleScale.setShifted(entry, Vector2.toInt(Vector2.multiply(Vector2.SCALE, Vector2.divide(lower, this.cosAngle))));
        this.maxModuleScale.setShifted(entry, Vector2.toInt(Vector2.multiply(Vector2.SCALE, Vector2.divide(Vector2.add(pitch, Vector2.of(3L)), this.cosAngle))));
        return true;
    }

    void estimateAngle()
    {
        boolean debug = PatchSurface.debugFlag;
        this.minModuleScale.countShifts(537);
        byte[] image = this.pixels;
        int[][] bins = new int[19][4];
        int[] offsets = {
            0, 11, 23, 34, 47, 60, 74, 90, 107, 128
        };
        Vector2[] controls = new Vector2[6];
        controls[0] = new Vector2();
        controls[1] = new Vector2();
        controls[2] = new Vector2();
        controls[3] = new Vector2();
        controls[4] = new Vector2();
        controls[5] = new Vector2();
        PatchSurface surface = new PatchSurface();
        int[] weights = {
            256, 254, 248, 238, 226, 210, 192, 172, 150, 128
        };
        int shift = this.minModuleScale.countShifts(537);
        int width = this.imageSize.x;
        int height = this.imageSize.y;
        if(shift > 4)
            shift = 4;
        int stride = 1 << shift;
        int maxRowStep = stride * 10;
        int rowStride = width + 3 >> 2 << 2;
        for(int n = 0; n < 10; n++)
        {
            int offset = offsets[n];
            int lower = 9 - n;
            int upper = 9 + n;
            bins[upper][2] = 0;
            bins[lower][0] = 0;
            bins[upper][0] = offset;
            bins[lower][2] = offset;
            bins[lower][1] = bins[upper][1] = 128 - offset;
            bins[upper][3] = 0;
            bins[lower][3] = 0;
            if(debug)break;
        }
        int quarterWidth = width >> 2;
        int quarterHeight = height >> 2;
        int top = (height >> 1) - quarterHeight;
        int bottom = (height >> 1) + quarterHeight;
        int left = (width >> 1) - quarterWidth;
        int right = (width >> 1) + quarterWidth;
        int rowStep = 1;
        for(int row = top; row < bottom; row += rowStep)
        {
            int pos = row * rowStride + left;
            int next = pos + rowStride;
            int prev = pos - rowStride;
            rowStep += stride;
            if(rowStep > maxRowStep)
                rowStep = 1;
            for(int col = left; col < right; col += stride)
            {
                byte center = image[pos];
                byte east = image[pos + 1];
                byte prevEast = image[prev + 1];
                byte nextEast = image[next + 1];
                byte below = image[next];
                byte nextWest = image[next - 1];
                int dx = east - center;
                int dy = below - center;
                // skip flat areas
                if(dx * dx < 400 && dy * dy < 400 && (center - nextWest) * (center - nextWest) < 800 && (center - nextEast) * (center - nextEast) < 800
                        && (center - prevEast) * (center - prevEast) < 800)
                {
                    pos += stride;
                    next += stride;
                    prev += stride;
                    if(!debug)
                        continue;
                }
                int gx = dx << 7;
                int prevStep = prevEast - east;
                int gy = dy << 7;
                int nextStep = nextEast - below;
                int eastStep = nextEast - east;
                int westStep = nextWest - below;
                int middle = 9;
                int gx2 = gx * gx;
                int gy2 = gy * gy;
                if(gx2 < gy2)
                {
                    bins[middle][3] += gx2 >> 12;
                    if(debug)
                        bins[middle][3] += gy2 >> 12;
                } else
                {
                    bins[middle][3] += gy2 >> 12;
                }
                int lowerBin = 8;
                int upperBin = 10;
                for(int n = 1; n < 10; n++)
                {
                    int a1 = gx + bins[lowerBin][2] * prevStep;
                    int a2 = a1 * a1;
                    int b1 = gy + bins[lowerBin][2] * nextStep;
                    int b2 = b1 * b1;
                    if(a2 < b2)
                    {
                        bins[lowerBin][3] += a2 >> 12;
                        if(debug)
                            bins[lowerBin][3] += b2 >> 12;
                    } else
                    {
                        bins[lowerBin][3] += b2 >> 12;
                    }
                    int c1 = gx + bins[upperBin][0] * eastStep;
                    int c2 = c1 * c1;
                    int d1 = gy + bins[upperBin][0] * westStep;
                    int d2 = d1 * d1;
                    if(c2 < d2)
                    {
                        bins[upperBin][3] += c2 >> 12;
                        if(debug)
                            bins[upperBin][3] += d2 >> 12;
                    } else
                    {
                        bins[upperBin][3] += d2 >> 12;
                    }
                    lowerBin--;
                    upperBin++;
                    if(debug)break;
                }

                pos += stride;
                next += stride;
                prev += stride;
                if(debug)break;
            }
            if(debug)
                break;
        }
        bins[9][3] = (bins[9][3] >> 8) * weights[0];
        for(int n = 1; n < 10; n++)
        {
            bins[9 + n][3] = (bins[9 + n][3] >> 8) * weights[n];
            bins[9 - n][3] = (bins[9 - n][3] >> 8) * weights[n];
            if(debug)break;
        }

        int lowest = bins[9][3];
        int bestBin = 9;
        for(int n = 0; n < 18; n++)
        {
            if(n != 9 && bins[n][3] < lowest)
            {
                lowest = bins[n][3];
                bestBin = n;
            }
            if(debug)
                break;
        }

        int delta = 0;
        int degrees = -45 + bestBin * 5;
        if(bestBin > 0 && bestBin < 17)
        {
            // parabolic interpolation around the best bin
            int curvature = 2 * (bins[bestBin - 1][3] + bins[bestBin + 1][3] - 2 * bins[bestBin][3]);
            if(curvature != 0)
                delta = 5 * (bins[bestBin - 1][3] - bins[bestBin + 1][3]) / curvature;
            degrees = -45 + bestBin * 5 + delta;
        }
        this.angle = degrees;
        this.angleRad = Vector2.divide(Vector2.multiply(Vector2.PI, Vector2.of(this.angle)), Vector2.of(180L));
        this.sinAngle.set(Vector2.sin(this.angleRad));
        this.cosAngle.set(Vector2.cos(this.angleRad));
        this.tanAngle.set(Vector2.divide(this.sinAngle, this.cosAngle));
        controls[0].set(Vector2.ZERO);
        controls[1].set(Vector2.ZERO);
        controls[2].set(this.cosAngle);
        controls[5].set(this.cosAngle);
        controls[3].set(this.sinAngle);
        controls[4].set(Vector2.sub(Vector2.ZERO, this.sinAngle));
        surface.setControls(controls);
        CurveTable.resetEntry(1, surface);
        if(Flags.count != 0)
            PatchSurface.debugFlag = !debug;
    }

    Vector2 measureModulePitch()
    {
        boolean debug = PatchSurface.debugFlag;
        int[] center = new int[2];
        int base = 0;
        int percent = 30;
        int first = 1;
        int[] leftPoint = new int[2];
        int[] rightPoint = new int[2];
        int half = percent * this.imageSize.y / 200;
        PatchSurface lineMap = new PatchSurface();
        PatchSurface baseMap = new PatchSurface();
        new Vector2();
        int midX = this.imageSize.x << 7;
        int midY = this.imageSize.y << 7;
        CurveTable centerCurve = new CurveTable();
        centerCurve.setPoint(base, 0, midX, midY);
        centerCurve.getPointRounded(base, 1, center);
        CurveTable leftCurve = new CurveTable();
        leftCurve.setPoint(base, 1, center[0] - half << 8, center[1] - half << 8);
        CurveTable rightCurve = new CurveTable();
        rightCurve.setPoint(base, 1, center[0] + half << 8, center[1] - half << 8);
        leftCurve.getPoint(base, 0, leftPoint);
        rightCurve.getPoint(base, 0, rightPoint);
        int span = (rightPoint[0] >> 8) - (leftPoint[0] >> 8) + 2;
        int[] rowShift = new int[span];
        int slope = Vector2.toInt(Vector2.multiply(Vector2.of(1000L), this.tanAngle));
        rowShift[span - 1] = (slope * (span - 1) + 500) / 1000;
        for(int n = span - 2; n >= 0; n--)
        {
            rowShift[n] = (slope * n + 500) / 1000;
            rowShift[n + 1] -= rowShift[n];
            if(debug)break;
        }

        int rowStride = this.imageSize.x + 3 >> 2 << 2;
        int histSize = this.maxModuleScale.getShifted(base) + 2304 + 128 >> 8;
        int maxRun = histSize - 7;
        int[] onRuns = new int[histSize];
        int[] offRuns = new int[histSize];
        CurveTable.loadInverse(base, 1, lineMap);
        CurveTable.loadForward(base, 0, baseMap);
        lineMap.compose(baseMap);
        lineMap.computeCoefficients();
        int lineStep = Vector2.toInt(Vector2.multiply(Vector2.SCALE, this.cosAngle));
        for(int y = center[1] - half << 8; y < center[1] + half << 8; y += lineStep)
        {
            int count = 0;
            int startX = center[0] - half;
            int endX = center[0] + half;
            lineMap.mapPoint(startX << 8, y, leftPoint);
            lineMap.mapPoint(endX << 8, y, rightPoint);
            int fromX = leftPoint[0] + 128 >> 8;
            int fromY = leftPoint[1] + 128 >> 8;
            int toX = rightPoint[0] + 128 >> 8;
            int steps = toX - fromX - 1;
            int pos = (this.imageSize.y - 1 - (fromY + rowShift[0])) * rowStride + fromX;
            int startBit = this.pixels[pos] & 1;
            int k = 1;
            while((this.pixels[pos] & 1) == startBit && k < steps)
            {
                k++;
                k++;
                pos += 2 + (rowShift[k - 1] + rowShift[k]) * rowStride;
                if(debug)break;
            }
            int bit = 1 - startBit;
            if((this.pixels[pos - 1 - rowShift[k] * rowStride] & 1) == bit)
            {
                pos -= 1 + rowShift[k] * rowStride;
                k--;
            }
            while(k < steps)
            {
                pos += 2 + (rowShift[k] + rowShift[k + 1]) * rowStride;
                sample:
                {
                    if((this.pixels[pos] & 1) == bit)
                    {
                        count++;
                        if(!debug)
                            break sample;
                    }
                    if((this.pixels[pos - 1 - rowShift[k + 1] * rowStride] & 1) == bit)
                    {
                        if((this.pixels[pos + 1 + rowShift[k + 2] * rowStride] & 1) == bit)
                        {
                            count++;
                            if(!debug)
                                break sample;
                        }
                        int oddLength = (count << 1) + 1;
                        if(oddLength <= maxRun)
                        {
                            if(bit == 0)
                            {
                                offRuns[oddLength]++;
                                if(debug)
                                    onRuns[oddLength]++;
                            } else
                            {
                                onRuns[oddLength]++;
                            }
                        }
                        count = 0;
                        bit = 1 - bit;
                        if(!debug)
                            break sample;
                    }
                    int evenLength = count << 1;
                    if(evenLength <= maxRun)
                    {
                        if(bit == 0)
                        {
                            offRuns[evenLength]++;
                            if(debug)
                                onRuns[evenLength]++;
                        } else
                        {
                            onRuns[evenLength]++;
                        }
                    }
                    pos -= 1 + rowShift[k + 1] * rowStride;
                    k--;
                    count = 0;
                    bit = 1 - bit;
                }
                k++;
                k++;
                if(debug)
                    break;
            }
            if(debug)
                break;
        }

        int limit = -1;
        for(int n = maxRun; n >= 1; n--)
        {
            if(onRuns[n] > 0 || offRuns[n] > 0)
            {
                limit = n + 1;
                if(!debug)
                    break;
            }
            if(debug)
                break;
        }

        if(limit < 0)
            return Vector2.of(-1L);
        int bestSum = 0;
        int bestShift = 0;
        int offPeak = 0;
        int onPeak = 0;
        int offMax = 0;
        int onMax = 0;
        for(int n = 0; n < limit; n++)
        {
            if(offMax < offRuns[n])
            {
                offMax = offRuns[n];
                offPeak = n;
            }
            if(onMax < onRuns[n])
            {
                onMax = onRuns[n];
                onPeak = n;
            }
            if(debug)
                break;
        }

        // best alignment between the two run-length histograms
        int range = Math.max(16, Math.max(offPeak, onPeak) / 2);
        for(int shift = -range; shift <= range; shift++)
        {
            int sum = 0;
            for(int n = 0; n < limit; n++)
            {
                if(shift + n >= 0 && shift + n <= limit - 1)
                    sum += offRuns[n] * onRuns[n + shift];
                if(debug)
                    break;
            }

            if(sum > bestSum)
            {
                bestSum = sum;
                bestShift = shift;
            }
            if(debug)
                break;
        }

        this.skew = bestShift >= 0 ? bestShift : -bestShift;
        int merged = limit + Math.abs(bestShift);
        int[] combined = new int[merged];
        int odd = 0;
        int halfShift = bestShift / 2;
        if(bestShift % 2 == 1)
            odd = 1;
        for(int n = halfShift > 0 ? 2 * halfShift + 1 + odd >> 1 : 1; n < limit; n++)
        {
            int offSum = 0;
            if(n - halfShift >= 0)
                offSum += (2 - odd) * offRuns[n - halfShift];
            if(n - (halfShift + 1) >= 0)
                offSum += odd * offRuns[n - (halfShift + 1)];
            int onSum = 0;
            if(n + halfShift >= 0)
                onSum += (2 - odd) * onRuns[n + halfShift];
            if(n + (halfShift + 1) >= 0)
                onSum += odd * onRuns[n + (halfShift + 1)];
            combined[n] = offSum + onSum >> 1;
            if(debug)
                break;
        }

        int peak = 0;
        int bestPair = 0;
        for(int n = first; n < merged; n++)
        {
            int pair = combined[n - 1] + combined[n];
            if(pair > bestPair)
            {
                bestPair = pair;
                if(combined[n] > combined[n - 1])
                {
                    peak = n;
                    if(debug)
                        peak = n - 1;
                } else
                {
                    peak = n - 1;
                }
            }
            if(debug)
                break;
        }

        Vector2 pitch;
        if(peak > 0 && peak < histSize - 1)
        {
            int rise = combined[peak] - combined[peak - 1];
            if(rise < 0)
                rise = 0;
            int fall;
            if(peak >= merged - 1)
            {
                fall = 0;
                if(debug)
                    fall = combined[peak] - combined[peak + 1];
            } else
            {
                fall = combined[peak] - combined[peak + 1];
            }
            if(fall < 0)
                fall = 0;
            pitch = Vector2.add(Vector2.of(peak + 1), Vector2.of(rise - fall, 2 * (rise + fall)));
            if(!debug)
                return pitch;
        }
        if(peak == 0)
        {
            int pair = combined[0] + combined[1];
            pitch = Vector2.add(Vector2.ONE, Vector2.sub(Vector2.ONE, Vector2.of(combined[0], pair)));
            if(!debug)
                return pitch;
        }
        pitch = Vector2.of(peak + 1);
        return pitch;
    }

    boolean findCorners()
    {
        boolean debug = PatchSurface.debugFlag;
        Point size = this.imageSize;
        int rowStride = (size.x + 3) / 4 * 4;
        int next = 1;
        int current = 0;
        int[] spanCounts = new int[2];
        int[][] spans = new int[2][300];
        this.runs = new int[200];
        int regionCount = 0;
        int phase = 0;
        this.sinTable = new int[5];
        this.cosTable = new int[5];
        int rotation = -this.angle + 45;
        new Vector2();
        int bestDistance = 100000;
        int bestRegion = -1;
        int[] xs = new int[4];
        int[] ys = new int[4];
        int[] prev = new int[2];
        int[] cornerA = new int[2];
        int[] cornerB = new int[2];
        int[] other = new int[2];
        int[] opposite = new int[2];
        int[] bestB = new int[2];
        int[] bestA = new int[2];
        int[] altB = new int[2];
        int[] altA = new int[2];
        int[] hitB = new int[2];
        int[] hitA = new int[2];
        new Vector2();
        this.traceStep = 1 << this.traceLevel;
        int rows = size.y / this.traceStep;
        int cols = size.x / this.traceStep;
        int centerX = cols / 2;
        int centerY = rows / 2;
        int margin = Vector2.toInt(Vector2.multiply(Vector2.multiply(Vector2.fromFixed(this.moduleScale.getShifted(this.traceLevel), 8L), this.cosAngle), Vector2.multiply(this.cosAngle, Vector2.fromFixed(1600L, 10L)))) + 1;
        int maxRegions = cols / (margin + 2);
        if(maxRegions > 35)
            maxRegions = 35;
        // 62 ints per region: 5 sets of 4 extreme points (x, y, score), then distance and last row
        int[] regions = new int[maxRegions * 62];
        int[][] depth = new int[2][cols + margin + 6];
        depth[0][0] = 0;
        depth[1][0] = 0;
        regions[62 * (maxRegions - 1) + 61] = 1;
        if(rotation < 0)
            rotation += 90;
        while(rotation - 18 > 0)
        {
            rotation -= 18;
            phase++;
            if(debug)
                break;
        }

        Vector2 theta = Vector2.divide(Vector2.multiply(Vector2.of(rotation), Vector2.PI), Vector2.of(180L));
        for(int n = 0; n < 5; n++)
        {
            this.sinTable[n] = Math.max(1, Vector2.toInt(Vector2.multiply(Vector2.of(100L), Vector2.abs(Vector2.sin(theta)))));
            this.cosTable[n] = Math.max(1, Vector2.toInt(Vector2.multiply(Vector2.of(100L), Vector2.abs(Vector2.cos(theta)))));
            Vector2.addTo(theta, Vector2.divide(Vector2.multiply(Vector2.of(90L), Vector2.PI), Vector2.of(900L)));
            if(debug)
                break;
        }

        spanCounts[current] = 0;
        for(int row = 0; row < rows + margin; row++)
        {
            int runCount = scanRuns(row < rows ? (size.y - 1 - row * this.traceStep) * rowStride : -1, margin, cols);
            spanCounts[next] = matchRuns(depth[current], spans[current], spanCounts[current], depth[next], spans[next], spanCounts[next], runCount, margin, cols);
            regionCount = traceRuns(row, spans[current], spanCounts[current], spans[next], spanCounts[next], regions, regionCount, centerX, centerY);
            current = 1 - current;
            next = 1 - next;
            if(debug)
                break;
        }
        this.runs = null;
        for(int n = 0; n < regionCount; n++)
        {
            int base = 62 * n;
            if(regions[base + 0] > -4000)
            {
                for(int m = 0; m < 5; m++)
                {
                    int entry = base + m * 12;
                    regions[entry] -= margin;
                    regions[entry + 1] -= margin;
                    regions[entry + 4] -= margin;
                    regions[entry + 9] -= margin;
                    if(debug)
                        break;
                }

                if(bestDistance > regions[base + 60])
                {
                    bestDistance = regions[base + 60];
                    bestRegion = n;
                }
            }
            if(debug)
                break;
        }
        if(bestRegion < 0)
            return false;
        int base = 62 * bestRegion;
        for(int side = 0; side < 4; side++)
        {
            int entry = base + phase * 12;
            prev[0] = regions[entry + (side + 4 - 1) % 4 * 3 + 0];
            prev[1] = regions[entry + (side + 4 - 1) % 4 * 3 + 1];
            int ax = regions[entry + (side + 4) % 4 * 3 + 0];
            cornerA[0] = ax;
            bestA[0] = ax;
            altA[0] = ax;
            int ay = regions[entry + (side + 4) % 4 * 3 + 1];
            cornerA[1] = ay;
            bestA[1] = ay;
            altA[1] = ay;
            int bx = regions[entry + (side + 4 + 1) % 4 * 3 + 0];
            cornerB[0] = bx;
            bestB[0] = bx;
            altB[0] = bx;
            int by = regions[entry + (side + 4 + 1) % 4 * 3 + 1];
            cornerB[1] = by;
            bestB[1] = by;
            altB[1] = by;
            opposite[0] = regions[entry + (side + 4 + 2) % 4 * 3 + 0];
            opposite[1] = regions[entry + (side + 4 + 2) % 4 * 3 + 1];
            int bestAScore = 0;
            int bestBScore = 0;
            int altAScore = 0;
            int altBScore = 0;
            for(int m = 0; m < 4; m++)
            {
                int set = (phase + m) % 5;
                pick:
                {
                    if(set > phase)
                    {
                        other[0] = regions[base + set * 12 + (side + 4) % 4 * 3 + 0];
                        other[1] = regions[base + set * 12 + (side + 4) % 4 * 3 + 1];
                        if(!debug)
                            break pick;
                    }
                    other[0] = regions[base + set * 12 + (side + 4 + 1) % 4 * 3 + 0];
                    other[1] = regions[base + set * 12 + (side + 4 + 1) % 4 * 3 + 1];
                }
                int missA = 0;
                int missB = 0;
                if((other[0] != cornerB[0] || other[1] != cornerB[1]) && (other[0] != cornerA[0] || other[1] != cornerA[1]))
                {
                    int ta = intersect(prev, cornerA, cornerB, other, hitA);
                    checkA:
                    {
                        if(ta == 100)
                        {
                            missA = 1;
                            if(!debug)
                                break checkA;
                        }
                        if(bestAScore > ta)
                        {
                            bestAScore = ta;
                            bestA[0] = hitA[0];
                            bestA[1] = hitA[1];
                        }
                    }
                    int tb = intersect(opposite, cornerB, cornerA, other, hitB);
                    checkB:
                    {
                        if(tb == 100)
                        {
                            missB = 1;
                            if(!debug)
                                break checkB;
                        }
                        if(bestBScore > tb)
                        {
                            bestBScore = tb;
                            bestB[0] = hitB[0];
                            bestB[1] = hitB[1];
                        }
                    }
                    if(missA == 1 && missB == 0 && altBScore > tb)
                    {
                        altBScore = tb;
                        altB[0] = hitB[0];
                        altB[1] = hitB[1];
                    }
                    if(missB == 1 && missA == 0 && altAScore > ta)
                    {
                        altAScore = ta;
                        altA[0] = hitA[0];
                        altA[1] = hitA[1];
                    }
                }
                if(debug)
                    break;
            }

            update:
            {
                if((bestA[0] - cornerA[0]) * (bestA[0] - cornerA[0]) + (bestA[1] - cornerA[1]) * (bestA[1] - cornerA[1])
                        < (bestB[0] - cornerB[0]) * (bestB[0] - cornerB[0]) + (bestB[1] - cornerB[1]) * (bestB[1] - cornerB[1]))
                {
                    if(cornerA[0] != bestA[0] || cornerA[1] != bestA[1])
                    {
                        regions[base + phase * 12 + (side + 4) % 4 * 3 + 0] = cornerA[0] = bestA[0];
                        regions[base + phase * 12 + (side + 4) % 4 * 3 + 1] = cornerA[1] = bestA[1];
                        if(!debug)
                            break update;
                    }
                    regions[base + phase * 12 + (side + 4 + 1) % 4 * 3 + 0] = cornerB[0] = altB[0];
                    regions[base + phase * 12 + (side + 4 + 1) % 4 * 3 + 1] = cornerB[1] = altB[1];
                    if(!debug)
                        break update;
                }
                if(cornerB[0] != bestB[0] || cornerB[1] != bestB[1])
                {
                    regions[base + phase * 12 + (side + 4 + 1) % 4 * 3 + 0] = cornerB[0] = bestB[0];
                    regions[base + phase * 12 + (side + 4 + 1) % 4 * 3 + 1] = cornerB[1] = bestB[1];
                    if(!debug)
                        break update;
                }
                regions[base + phase * 12 + (side + 4) % 4 * 3 + 0] = cornerA[0] = altA[0];
                regions[base + phase * 12 + (side + 4) % 4 * 3 + 1] = cornerA[1] = altA[1];
            }
            if(debug)
                break;
        }

        int entry = base + phase * 12;
        xs[0] = regions[entry];
        xs[1] = regions[entry + 3];
        xs[2] = regions[entry + 6];
        xs[3] = regions[entry + 9];
        ys[0] = regions[entry + 1];
        ys[1] = regions[entry + 4];
        ys[2] = regions[entry + 7];
        ys[3] = regions[entry + 10];
        for(int n = 0; n < 4; n++)
        {
            if(xs[n] < 1 || xs[n] > cols - 1 || ys[n] < 1 || ys[n] > rows - 1)
                return false;
            this.corners[n].setPoint(this.traceLevel, 0, xs[n] << 8, ys[n] << 8);
            if(debug)
                break;
        }

        return updateCornerTransform(2);
    }

    int intersect(int[] p0, int[] p1, int[] q0, int[] q1, int[] hit)
    {
        int minDistance = Math.max(64, this.moduleScale.getShifted(0) / 256 * 2 * 2);
        if((q1[0] - q0[0]) * (q1[0] - q0[0]) + (q1[1] - q0[1]) * (q1[1] - q0[1]) < minDistance)
            return 100;
        int denominator = (q1[0] - q0[0]) * (p0[1] - p1[1]) - (p0[0] - p1[0]) * (q1[1] - q0[1]);
        if(denominator == 0)
            return 100;
        int t = ((q1[0] - q0[0]) * (q1[1] - p1[1]) - (q1[1] - q0[1]) * (q1[0] - p1[0]) << 10) / denominator;
        int s = 1024 - t;
        hit[0] = t * p0[0] + s * p1[0] + 512 >> 10;
        hit[1] = t * p0[1] + s * p1[1] + 512 >> 10;
        return t;
    }

    int scanRuns(int rowStart, int margin, int width)
    {
        boolean debug = PatchSurface.debugFlag;
        int lookahead = margin - 1;
        if(rowStart == -1)
        {
            this.runs[0] = width + margin + 1;
            return 1;
        }
        int count = 0;
        if(this.traceStep == 1)
        {
            int pos = rowStart;
            int end = rowStart + width;
            this.pixels[end - 2] |= 1;
            this.pixels[end - 1] &= 0xfe;
            while(true)
            {
                if(pos < end - 4 && (this.pixels[pos] & 1 | this.pixels[pos + 1] << 1 & 2 | this.pixels[pos + 2] << 2 & 4 | this.pixels[pos + 3] << 3 & 8) == 15)
                {
                    pos += 4;
                    if(!debug)
                        continue;
                }
                while(pos < end && (this.pixels[pos] & 1) != 0)
                {
                    pos++;
                    if(debug)
                        break;
                }
                this.runs[count++] = pos - rowStart;
                if(pos >= end - 1)
                {
                    this.runs[count - 1] = width + margin + 1;
                    return count;
                }
                while((this.pixels[pos] & 1) == 0)
                {
                    if(pos - rowStart + lookahead < width - 1 && (this.pixels[pos + lookahead] & 1) == 0)
                    {
                        pos += margin;
                        if(!debug)
                            continue;
                    }
                    pos++;
                    if(debug)
                        break;
                }
                this.runs[count++] = pos - rowStart;
                if(debug)
                    break;
            }
        }
        int start = rowStart;
        int pos = start;
        int end = start + width;
        this.pixels[end - 2] |= 2;
        this.pixels[end - 1] &= 0xfffd;
        while(true)
        {
            if(pos < end - 4 && (this.pixels[pos] >> 1 & 1 | this.pixels[pos + 1] & 2 | this.pixels[pos + 2] << 1 & 4 | this.pixels[pos + 3] << 2 & 8) == 15)
            {
                pos += 4;
                if(!debug)
                    continue;
            }
            while(pos < end && (this.pixels[pos] & 2) != 0)
            {
                pos++;
                if(debug)
                    break;
            }
            this.runs[count++] = pos - start;
            if(pos >= end - 1)
            {
                this.runs[count - 1] = width + margin + 1;
                return count;
            }
            while((this.pixels[pos] & 2) == 0)
            {
                if(pos - start + lookahead < width - 1 && (this.pixels[pos + lookahead] & 2) == 0)
                {
                    pos += margin;
                    if(!debug)
                        continue;
                }
                pos++;
                if(debug)
                    break;
            }
            this.runs[count++] = pos - start;
        }
    }

    int matchRuns(int[] prevDepth, int[] prevSpans, int prevCount, int[] depth, int[] spans, int spanCount, int runCount, int margin, int width)
    {
        boolean debug = PatchSurface.debugFlag;
        int prevPos = 1;
        int pos = 1;
        int run = 0;
        int open = 0;
        int spanEnd = -1;
        int spanIndex = -1;
        int count = 0;
        margin++;
        int x = 0;
        int spanStart = 0;
        int processed = 0;
        while(processed < runCount)
        {
            runLoop:
            while(x < this.runs[run])
            {
                if(x > spanEnd)
                {
                    if(++spanIndex < prevCount)
                    {
                        spanStart = prevSpans[3 * spanIndex];
                        spanEnd = prevSpans[3 * spanIndex + 1];
                        if(debug)
                            spanEnd = spanStart = width + margin + 9;
                    } else
                    {
                        spanEnd = spanStart = width + margin + 9;
                    }
                }
                int limit = spanStart < this.runs[run] ? spanStart : this.runs[run];
                while(true)
                {
                    decay:
                    {
                        if(x < limit)
                        {
                            keep:
                            {
                                if(depth[pos - 1] > 1)
                                {
                                    depth[pos] = depth[pos - 1] - 1;
                                    if(!debug)
                                        break keep;
                                }
                                depth[pos] = 0;
                                if(!debug)
                                    break decay;
                            }
                            x++;
                            pos++;
                            prevPos++;
                            if(!debug)
                                continue;
                        }
                    }
                    if(x < limit)
                    {
                        if(open == 1)
                        {
                            spans[3 * count + 1] = x - 1;
                            spans[3 * count + 2] = -1;
                            count++;
                            open = 0;
                        }
                        pos += limit - x;
                        prevPos += limit - x;
                        x = limit;
                        if(!debug)
                            continue runLoop;
                    }
                    int overlapEnd = spanEnd + 1 < this.runs[run] ? spanEnd + 1 : this.runs[run];
                    while(x < overlapEnd)
                    {
                        int inherited;
                        if(prevDepth[prevPos] < prevDepth[prevPos - 1])
                        {
                            inherited = prevDepth[prevPos - 1];
                            if(debug)
                                inherited = prevDepth[prevPos];
                        } else
                        {
                            inherited = prevDepth[prevPos];
                        }
                        if(open == 1 && inherited < depth[pos - 1])
                            inherited = depth[pos - 1];
                        depth[pos] = inherited - 1;
                        mark:
                        {
                            if(depth[pos] == 0)
                            {
                                if(open != 1)
                                    break mark;
                                spans[3 * count + 1] = x - 1;
                                spans[3 * count + 2] = -1;
                                count++;
                                open = 0;
                                if(!debug)
                                    break mark;
                            }
                            if(open == 0)
                            {
                                spans[3 * count] = x;
                                depth[pos - 1] = 0;
                                open = 1;
                            }
                        }
                        x++;
                        pos++;
                        prevPos++;
                        if(debug)
                            break;
                    }
                    if(x < this.runs[run])
                    {
                        depth[pos] = 0;
                        if(0 < depth[pos - 1] - 1)
                            depth[pos] = depth[pos - 1] - 1;
                        if(depth[pos] == 0 && open == 1)
                        {
                            spans[3 * count + 1] = x - 1;
                            spans[3 * count + 2] = -1;
                            count++;
                            open = 0;
                        }
                        x++;
                        pos++;
                        prevPos++;
                        if(debug)
                            break;
                    }
                    continue runLoop;
                }
                break;
            }
            run++;
            if(++processed >= runCount)
                return count;
            if(open == 0)
            {
                spans[3 * count] = x;
                if(x > 0)
                    depth[pos - 1] = 0;
                open = 1;
            }
            prevPos += this.runs[run] - x;
            do
            {
                depth[pos++] = margin;
                x++;
            } while(x < this.runs[run]);
            run++;
            processed++;
            if(debug)
                return count;
        }
        return count;
    }

    int traceRuns(int row, int[] prevSpans, int prevCount, int[] spans, int spanCount, int[] regions, int regionCount, int centerX, int centerY)
    {
        boolean debug = PatchSurface.debugFlag;
        int prevPos = 0;
        int pos = 0;
        int prevIndex = 0;
        int index = 0;
        while(prevIndex < prevCount && index < spanCount)
        {
            if(prevSpans[prevPos] < spans[pos])
            {
                if(prevSpans[prevPos + 1] + 1 < spans[pos])
                {
                    prevIndex++;
                    prevPos += 3;
                    if(!debug)
                        continue;
                }
                if(spans[pos + 2] < 0)
                {
                    spans[pos + 2] = prevSpans[prevPos + 2];
                    regionCount = updateTrail(regions, regionCount, row, spans, pos, centerX, centerY);
                    if(debug)
                        mergeTrail(regions, prevSpans[prevPos + 2], spans[pos + 2]);
                } else
                {
                    mergeTrail(regions, prevSpans[prevPos + 2], spans[pos + 2]);
                }
                if(prevSpans[prevPos + 1] < spans[pos + 1])
                {
                    prevIndex++;
                    prevPos += 3;
                    if(!debug)
                        continue;
                }
                index++;
                pos += 3;
                if(!debug)
                    continue;
            }
            if(spans[pos + 1] + 1 < prevSpans[prevPos])
            {
                if(spans[pos + 2] < 0)
                    regionCount = updateTrail(regions, regionCount, row, spans, pos, centerX, centerY);
                index++;
                pos += 3;
                if(!debug)
                    continue;
            }
            if(spans[pos + 2] < 0)
            {
                spans[pos + 2] = prevSpans[prevPos + 2];
                regionCount = updateTrail(regions, regionCount, row, spans, pos, centerX, centerY);
                if(debug)
                    mergeTrail(regions, prevSpans[prevPos + 2], spans[pos + 2]);
            } else
            {
                mergeTrail(regions, prevSpans[prevPos + 2], spans[pos + 2]);
            }
            if(prevSpans[prevPos + 1] < spans[pos + 1])
            {
                prevIndex++;
                prevPos += 3;
                if(!debug)
                    continue;
            }
            index++;
            pos += 3;
            if(debug)
                break;
        }
        while(index < spanCount)
        {
            regionCount = updateTrail(regions, regionCount, row, spans, pos, centerX, centerY);
            index++;
            pos += 3;
            if(debug)
                break;
        }

        return regionCount;
    }

    int updateTrail(int[] regions, int count, int row, int[] spans, int pos, int centerX, int centerY)
    {
        boolean debug = PatchSurface.debugFlag;
        if(spans[pos + 2] < 0)
        {
            int base = count * 62;
            if(regions[base + 61] != 0)
            {
                int slot = findFreeSlot(regions, count, row);
                spans[pos + 2] = slot;
                base = slot * 62;
                if(debug)
                    spans[pos + 2] = count++;
            } else
            {
                spans[pos + 2] = count++;
            }
            int n = 0;
            while(n < 5)
            {
                int sinValue = this.sinTable[n];
                int cosValue = this.cosTable[n];
                int entry = base + n * 12;
                int spanEnd = spans[pos + 1];
                regions[entry + 9 + 0] = spanEnd;
                regions[entry + 0 + 0] = spanEnd;
                int spanStart = spans[pos];
                regions[entry + 6 + 0] = spanStart;
                regions[entry + 3 + 0] = spanStart;
                regions[entry + 9 + 1] = row;
                regions[entry + 6 + 1] = row;
                regions[entry + 3 + 1] = row;
                regions[entry + 0 + 1] = row;
                regions[entry + 0 + 2] = cosValue * spans[pos + 1] + sinValue * row;
                regions[entry + 3 + 2] = -sinValue * spans[pos] + cosValue * row;
                regions[entry + 6 + 2] = -cosValue * spans[pos] - sinValue * row;
                regions[entry + 9 + 2] = sinValue * spans[pos + 1] - cosValue * row;
                n++;
                if(debug)
                    break;
            }

            regions[base + n * 12] = Math.abs(spans[pos] - centerX) + Math.abs(row - centerY);
            regions[base + n * 12 + 1] = row;
            if(!debug)
                return count;
        }
        int base = spans[pos + 2] * 62;
        while(regions[base + 0] < -4000)
        {
            spans[pos + 2] = regions[base + 1];
            base = regions[base + 1] * 62;
            if(debug)
                break;
        }
        for(int n = 0; n < 5; n++)
        {
            int sinValue = this.sinTable[n];
            int cosValue = this.cosTable[n];
            int entry = base + n * 12;
            int score0 = cosValue * spans[pos + 1] + sinValue * row;
            if(regions[entry + 0 + 2] < score0)
            {
                regions[entry + 0 + 2] = score0;
                regions[entry + 0] = spans[pos + 1];
                regions[entry + 1] = row;
            }
            int score1 = -sinValue * spans[pos] + cosValue * row;
            if(regions[entry + 3 + 2] < score1)
            {
                regions[entry + 3 + 2] = score1;
                regions[entry + 3] = spans[pos];
                regions[entry + 4] = row;
            }
            int score2 = -cosValue * spans[pos] - sinValue * row;
            if(regions[entry + 6 + 2] < score2)
            {
                regions[entry + 6 + 2] = score2;
                regions[entry + 6] = spans[pos];
                regions[entry + 7] = row;
            }
            int score3 = sinValue * spans[pos + 1] - cosValue * row;
            if(regions[entry + 9 + 2] < score3)
            {
                regions[entry + 9 + 2] = score3;
                regions[entry + 9] = spans[pos + 1];
                regions[entry + 10] = row;
            }
            if(debug)
                break;
        }

        int distance = Math.abs(spans[pos] - centerX) + Math.abs(row - centerY);
        if(regions[base + 60] > distance)
            regions[base + 60] = distance;
        regions[base + 61] = row;
        return count;
    }

    int findFreeSlot(int[] regions, int count, int row)
    {
        boolean debug = PatchSurface.debugFlag;
        int fallback = 0;
        int[] best = new int[2];
        int found = 0;
        for(int n = 0; n < count; n++)
        {
            int base = n * 62;
            check:
            {
                if(regions[base + 61] < row - 1)
                {
                    if(regions[base + 0] < -4000)
                        return n;
                    if(found == 0)
                    {
                        best[0] = n;
                        best[1] = regions[base + 60];
                        found++;
                        if(!debug)
                            break check;
                    }
                    int slot;
                    if(best[1] > regions[base + 60])
                    {
                        slot = best[0];
                        if(!debug)
                            return slot;
                    }
                    slot = n;
                    return slot;
                }
            }
            if(debug)
                break;
        }

        return fallback;
    }

    void mergeTrail(int[] regions, int keep, int drop)
    {
        boolean debug = PatchSurface.debugFlag;
        int keepBase = keep * 62;
        while(regions[keepBase + 0] < -4000)
        {
            keep = regions[keepBase + 1];
            keepBase = keep * 62;
            if(debug)
                break;
        }
        int dropBase = drop * 62;
        while(regions[dropBase + 0] < -4000)
        {
            drop = regions[dropBase + 1];
            dropBase = drop * 62;
            if(debug)
                break;
        }
        if(keep == drop)
            return;
        int target = keepBase;
        int source = dropBase;
        for(int n = 0; n < 20; n++)
        {
            if(regions[target + 2] < regions[source + 2])
            {
                regions[target + 2] = regions[source + 2];
                regions[target + 0] = regions[source + 0];
                regions[target + 1] = regions[source + 1];
            }
            target += 3;
            source += 3;
            if(debug)
                break;
        }
        if(regions[target + 0] > regions[source + 0])
            regions[target + 0] = regions[source + 0];
        if(regions[target + 1] < regions[source + 1])
            regions[target + 1] = regions[source + 1];
        // mark the dropped region as merged into the kept one
        regions[dropBase + 0] = -4001;
        regions[dropBase + 1] = keep;
    }

    boolean updateCornerTransform(int entry)
    {
        boolean debug = PatchSurface.debugFlag;
        int[][] points = new int[4][2];
        Vector2[][] coords = new Vector2[4][2];
        for(int j = 0; j < 4; j++)
        {
            this.corners[j].getPoint(0, 0, points[j]);
            coords[j][0] = Vector2.of(points[j][0], 256L);
            coords[j][1] = Vector2.of(points[j][1], 256L);
            if(debug)
                break;
        }

        PatchSurface surface = new PatchSurface();
        surface.transform4(coords[1], coords[0], coords[2], coords[3]);
        this.cornerTransform = surface;
        int area = 0;
        for(int n = 0; n < 4; n++)
        {
            int next = (n + 1) % 4;
            area += (points[next][1] + points[n][1] >> 8) * (points[next][0] - points[n][0] >> 8);
            if(debug)
                break;
        }

        int halfArea = area / 2;
        if(halfArea < 0)
            halfArea = -halfArea;
        switch(this.currentType)
        {
        case 1:
            if(halfArea < 1600)
                return false;
            break;

        case 2:
            if(halfArea < 400)
                return false;
            break;

        default:
            break;
        }
        Vector2 side = new Vector2(Vector2.sqrt(Vector2.of(halfArea)));
        PatchSurface scaled = new PatchSurface();
        scaled.scaleLinear(Vector2.divide(Vector2.ONE, side));
        scaled.compose(surface);
        PatchSurface inverse = new PatchSurface();
        inverse.invert(scaled);
        CurveTable.resetEntry(entry, inverse);
        return true;
    }

    void refineCorners()
    {
        boolean debug = PatchSurface.debugFlag;
        int[] first = new int[2];
        int[] second = new int[2];
        int radius = 20;
        int near = 200;
        int far = 800;
        int minScore = 88;
        this.corners[0].getPoint(0, 2, first);
        this.corners[1].getPoint(0, 2, second);
        int distance = Math.abs(first[1] - second[1]);
        this.cellScale.setShifted(0, distance / (this.version * 4 + 17));
        int shift = this.cellScale.countShifts((radius << 8) / 10);
        int extent = this.cellScale.getShifted(shift) * 9 + 128 >> 8;
        if(shift > 0)
            this.cellScale.getShifted(shift - 1);
        int[] point = new int[2];
        int[] scaled = new int[2];
        int[] box = new int[4];
        int[] offset = new int[2];
        int weak = 0;
        for(int k = 0; k < 4; k++)
        {
            this.cornerScores[k] = 0;
            if(k != 3 || weak != 0)
            {
                switch(k)
                {
                case 0:
                    box[0] = -near;
                    box[1] = -far;
                    box[2] = far;
                    box[3] = near;
                    if(!debug)
                        break;

                case 1:
                    box[0] = -near;
                    box[1] = -near;
                    box[2] = far;
                    box[3] = far;
                    if(!debug)
                        break;

                case 2:
                    box[0] = -far;
                    box[1] = -near;
                    box[2] = near;
                    box[3] = far;
                    if(!debug)
                        break;

                case 3:
                    box[0] = -far;
                    box[1] = -far;
                    box[2] = near;
                    box[3] = near;
                    break;
                }
                switch(k)
                {
                case 0:
                    offset[0] = 350;
                    offset[1] = -350;
                    if(!debug)
                        break;

                case 1:
                    offset[0] = 350;
                    offset[1] = 350;
                    if(!debug)
                        break;

                case 2:
                    offset[0] = -350;
                    offset[1] = 350;
                    if(!debug)
                        break;

                case 3:
                    offset[0] = -350;
                    offset[1] = -350;
                    break;
                }
                this.corners[k].getPoint(shift, 2, point);
                scaled[0] = point[0] * 100 >> 8;
                scaled[1] = point[1] * 100 >> 8;
                fitCorner(k, shift, scaled, box, offset, extent, 0);
                if(this.cornerScores[k] < minScore)
                    weak++;
            }
            if(debug)
                break;
        }

    }

    void fitCorner(int index, int shift, int[] center, int[] box, int[] offset, int extent, int mode)
    {
        int divisor = mode == 0 ? 9 : 5;
        Rect rect = new Rect();
        int[] found = new int[2];
        byte[][] sample = new byte[1][];
        rect.left = (center[0] + box[0] * extent / divisor) / 100;
        rect.top = (center[1] + box[1] * extent / divisor) / 100;
        rect.right = (center[0] + box[2] * extent / divisor) / 100;
        rect.bottom = (center[1] + box[3] * extent / divisor) / 100;
        sampleRegion(shift, 2, rect, sample);
        new Point(rect.width(), rect.height());
        Point origin = new Point(rect.left, rect.top);
        this.cornerScores[index] = measureContrast(shift, sample[0], rect, found);
        this.refinedCorners[index].setPoint(shift, 2, found[0] + (origin.x << 8), found[1] + (origin.y << 8));
    }

    int measureContrast(int shift, byte[] sample, Rect rect, int[] found)
    {
        boolean debug = PatchSurface.debugFlag;
        int hits = 0;
        int sumX = 0;
        int sumY = 0;
        int attempts = 0;
        int cell = this.cellScale.getShifted(shift);
        int cellSize = cell >> 8;
        int spot = cell * 3 >> 8;
        int threshold = histogramThreshold(sample, rect, spot * spot + (cell * 24 >> 8));
        int width = rect.width();
        int stride = (width + 3) / 4 * 4;
        int height = rect.height();
        int required = cellSize * 5 - 1;
        int minRun = cell * 5 / 2 >> 8;
        threshold -= 2;
        search:
        while(hits < required && attempts++ < 3)
        {
            threshold += 2;
            sumY = 0;
            sumX = 0;
            hits = 0;
            int y = 1;
            while(y < height - 1)
            {
                int pos = y * stride + 1;
                int x = 1;
                while(x < width - 1)
                {
                    if(sample[pos] < threshold)
                    {
                        int run = 0;
                        while(sample[pos] < threshold && x < width - 1)
                        {
                            run++;
                            pos++;
                            x++;
                            if(debug)
                                break;
                        }
                        if(run > minRun)
                        {
                            sumX += x - run / 2;
                            sumY += y;
                            hits++;
                        }
                    }
                    pos++;
                    x++;
                    if(debug)
                        break;
                }
                y++;
                if(debug)
                    break search;
            }
        }
        if(hits == 0)
            return 0;
        found[0] = (sumX << 8) / hits;
        found[1] = (sumY << 8) / hits;
        int reach = cell * 9 / 2;
        int top = found[1] - reach + 128 >> 8;
        int bottom = found[1] + reach + 128 >> 8;
        int left = found[0] - reach + 128 >> 8;
        int right = found[0] + reach + 128 >> 8;
        if(top < 1)
            top = 1;
        if(bottom > height - 2)
            bottom = height - 2;
        if(left < 1)
            left = 1;
        if(right > width - 2)
            right = width - 2;
        int count = 0;
        int sumRows = 0;
        int sumCols = 0;
        for(int y = top; y <= bottom; y++)
        {
            int pos = y * stride + left;
            for(int x = left; x <= right; x++)
            {
                if(sample[pos++] < threshold)
                {
                    sumCols += x;
                    sumRows += y;
                    count++;
                }
                if(debug)
                    break;
            }

            if(debug)
                break;
        }

        if(count == 0)
            return 0;
        found[0] = (sumCols << 8) / count;
        found[1] = ((height - 1) * count - sumRows << 8) / count;
        int radius = cell * 3 / 2 + 128 >> 8;
        int rowFrom = (sumRows + count / 2) / count - radius;
        int rowTo = (sumRows + count / 2) / count + radius;
        int colFrom = (sumCols + count / 2) / count - radius;
        int colTo = (sumCols + count / 2) / count + radius;
        int area = radius * radius * 4;
        int dark = 0;
        for(int y = rowFrom; y < rowTo; y++)
        {
            int pos = y * stride + colFrom;
            for(int x = colFrom; x < colTo; x++)
            {
                if(sample[pos++] < threshold)
                    dark++;
                if(debug)
                    break;
            }

            if(debug)
                break;
        }

        int light = 0;
        int outerTop = rowFrom - cellSize;
        int outerBottom = rowTo + cellSize;
        int outerLeft = colFrom - cellSize;
        int outerRight = colTo + cellSize;
        for(int y = outerTop; y < outerBottom; y++)
        {
            int pos = y * stride + outerLeft;
            for(int x = outerLeft; x < outerRight; x++)
            {
                if(sample[pos++] >= threshold)
                    light++;
                if(debug)
                    break;
            }

            if(debug)
                break;
        }

        int ring = light - (area - dark);
        if(cellSize != 0 && area != 0)
        {
            int ringScore = 255 * ring / (16 * cellSize * cellSize);
            return 255 * dark / area * ringScore >> 8;
        }
        return 0;
    }

    int histogramThreshold(byte[] sample, Rect rect, int target)
    {
        boolean debug = PatchSurface.debugFlag;
        int low = 0;
        int peak = 0;
        short[] histogram = new short[64];
        int total = 0;
        short peakCount = 0;
        int width = rect.width();
        int stride = width + 3 >> 2 << 2;
        int height = rect.height();
        for(int y = 0; y < height; y++)
        {
            int pos = y * stride;
            for(int x = width - 1; x >= 0; x--)
            {
                histogram[sample[pos]]++;
                pos++;
                if(debug)
                    break;
            }
            if(debug)
                break;
        }

        for(int n = 0; n < 64; n++)
        {
            total += histogram[n];
            if(total >= target)
            {
                low = n;
                if(!debug)
                    break;
            }
            if(debug)
                break;
        }

        for(int n = low + 1; n < 64; n++)
        {
            if(histogram[n] > peakCount)
            {
                peakCount = histogram[n];
                peak = n;
            }
            if(debug)
                break;
        }

        return low + peak >> 1;
    }

    void sampleRegion(int shift, int entry, Rect rect, byte[][] out)
    {
        PatchSurface surface = new PatchSurface();
        CurveTable.loadInverse(shift, entry, surface);
        surface.computeCoefficients();
        out[0] = new byte[(rect.width() + 3) / 4 * 4 * rect.height()];
        sampleGrid(this.pixels, this.imageSize, surface, rect, out[0]);
    }

    int orientCorners()
    {
        boolean debug = PatchSurface.debugFlag;
        int missing = 0;
        int lowest = 1000;
        int weakest = -1;
        for(int k = 0; k < 4; k++)
        {
            check:
            {
                if(this.cornerScores[k] <= 0)
                {
                    missing++;
                    weakest = k;
                    lowest = -1000;
                    if(!debug)
                        break check;
                }
                if(lowest > this.cornerScores[k])
                {
                    lowest = this.cornerScores[k];
                    weakest = k;
                }
            }
            if(debug)
                break;
        }

        if(missing > 1)
            return 0;
        if(weakest != 3)
        {
            CurveTable[] rotated = new CurveTable[4];
            int[] scores = new int[4];
            for(int k = 0; k < 4; k++)
            {
                rotated[k] = this.refinedCorners[(k + weakest + 1) % 4];
                scores[k] = this.cornerScores[(k + weakest + 1) % 4];
                if(debug)
                    break;
            }

            for(int k = 0; k < 4; k++)
            {
                this.refinedCorners[k] = rotated[k];
                this.cornerScores[k] = scores[k];
                if(debug)
                    break;
            }

        }
        int[][] points = new int[4][2];
        this.refinedCorners[0].getPoint(0, 2, points[0]);
        this.refinedCorners[1].getPoint(0, 2, points[1]);
        this.refinedCorners[2].getPoint(0, 2, points[2]);
        if(Math.abs(points[1][0] - points[2][0]) > Math.abs(points[1][0] - points[0][0]))
        {
            points[3][0] = points[2][0];
            points[3][1] = points[0][1];
            if(debug)
            {
                points[3][0] = points[0][0];
                points[3][1] = points[2][1];
            }
        } else
        {
            points[3][0] = points[0][0];
            points[3][1] = points[2][1];
        }
        this.refinedCorners[3].setPoint(0, 2, points[3][0], points[3][1]);
        int best = -10000;
        int bestCorner = 0;
        for(int k = 0; k < 4; k++)
        {
            int sum = points[k][0] + points[k][1];
            if(best < sum)
            {
                best = sum;
                bestCorner = k;
            }
            if(debug)
                break;
        }

        Vector2 axisX = new Vector2();
        Vector2 axisY = new Vector2();
        switch(bestCorner)
        {
        case 0:
            axisX.set(Vector2.ONE);
            Vector2.negate(axisX);
            axisY.set(Vector2.ZERO);
            if(!debug)
                break;

        case 1:
            axisX.set(Vector2.ZERO);
            axisY.set(Vector2.ONE);
            Vector2.negate(axisY);
            if(!debug)
                break;

        case 2:
            axisX.set(Vector2.ONE);
            axisY.set(Vector2.ZERO);
            if(!debug)
                break;

        case 3:
            axisX.set(Vector2.ZERO);
            axisY.set(Vector2.ONE);
            break;
        }
        PatchSurface surface = new PatchSurface();
        Vector2[] controls = new Vector2[6];
        for(int k = 0; k < 6; k++)
        {
            controls[k] = new Vector2();
            if(debug)
                break;
        }

        controls[0].set(Vector2.ZERO);
        controls[1].set(Vector2.ZERO);
        controls[2].set(axisY);
        controls[5].set(axisY);
        controls[4].set(axisX);
        Vector2.negate(axisX);
        controls[3].set(axisX);
        surface.setControls(controls);
        PatchSurface combined = new PatchSurface();
        CurveTable.selectRow(2, combined);
        combined.compose(surface);
        CurveTable.resetEntry(3, combined);
        return 1;
    }

    int searchAlignment(IntegralImage source, Point size, Point origin, int radius, int profile, Point expected, int range, int[] found, int[] best, Rect bounds)
    {
        boolean debug = PatchSurface.debugFlag;
        int[] weights = new int[50];
        int rings = computeWeights(profile, radius, weights);
        Rect window = new Rect();
        int ringCount = rings;
        int[] ringIndex = new int[50];
        int[] ringWeight = new int[50];
        int[] sum = new int[2];
        int used = 0;
        ringWeight[ringCount - 1] = weights[ringCount - 1];
        if(ringWeight[ringCount - 1] != 0)
            ringIndex[used++] = ringCount - 1;
        for(int n = ringCount - 2; n >= 0; n--)
        {
            ringWeight[n] = weights[n] - weights[n + 1];
            if(ringWeight[n] != 0)
                ringIndex[used++] = n;
            if(debug)
                break;
        }

        int parity = radius % 2 == 0 ? 2 : 1;
        int total = 0;
        int totalSquares = 0;
        for(int n = 0; n < ringCount; n++)
        {
            int diameter = (n << 1) + parity;
            int ringArea = diameter * diameter - (diameter - 2) * (diameter - 2);
            total += ringArea * weights[n];
            totalSquares += ringArea * weights[n] * weights[n];
            if(debug)
                break;
        }

        int outer = 2 * (ringCount - 1) + parity;
        int outerArea = outer * outer;
        int variance = (totalSquares - total / outerArea * total) / outerArea * 256 / 10000;
        int mean = total / 100;
        int flippedY = size.y - 1 - (expected.y - origin.y) + origin.y;
        int minX = Math.max(expected.x - range, origin.x + rings);
        int maxX = Math.min(expected.x + range, origin.x + size.x - rings - 1);
        int minY = Math.max(flippedY - range, origin.y + rings);
        int maxY = Math.min(flippedY + range, origin.y + size.y - rings - 1);
        int hit = 0;
        bounds.set(minX, minY, maxX, maxY);
        best[0] = 0;
        int[] stats = new int[3];
        for(int y = minY; y <= maxY; y++)
        {
            for(int x = minX; x <= maxX; x++)
            {
                int response = 0;
                for(int n = 0; n < used; n++)
                {
                    int r = ringIndex[n];
                    window.set(x - r, y - r, x + r + parity, y + r + parity);
                    source.getRectSum(window, sum);
                    response += sum[0] * ringWeight[r];
                    if(debug)
                        break;
                }

                window.set(x - (ringCount - 1), y - (ringCount - 1), x + (ringCount - 1) + parity, y + (ringCount - 1) + parity);
                source.getRectStats(window, stats);
                int sumValue = stats[1];
                int countValue = stats[0];
                long spread = (((long) stats[2] << 8) - 256L * sumValue * sumValue / countValue) / countValue;
                if(spread >= 2560)
                {
                    long scaled = ((long) response << 8) / 100;
                    if(scaled <= 256L * mean * sumValue / countValue)
                    {
                        long contrast = ((256L * mean * sumValue) / countValue - scaled) / countValue;
                        int candidate = (int) (((contrast << 8) / variance * contrast / spread >> 1) + 127);
                        if(best[0] < candidate)
                        {
                            best[0] = candidate;
                            found[0] = (x - origin.x << 8) + (parity - 1 << 7);
                            found[1] = (size.y - 1 - y + origin.y << 8) - (parity - 1 << 7);
                            hit = 1;
                        }
                    }
                }
                if(debug)
                    break;
            }

            if(debug)
                break;
        }

        if(hit == 0)
            return 0;
        return 1;
    }

    int computeWeights(int profile, int radius, int[] weights)
    {
        boolean debug = PatchSurface.debugFlag;
        int[] finder = {
            100, 100, 100, 0, 0, 100, 100, 0, 0, 0
        };
        int[] ring = {
            100, 10, 0, 100, 100
        };
        int[] falloff = {
            130, 100, 70, 30, 0, 0
        };
        int length = 0;
        int[] table;
        switch(profile)
        {
        case 1:
            table = finder;
            length = 10;
            if(!debug)
                break;

        case 2:
            table = ring;
            length = 5;
            if(!debug)
                break;

        case 3:
            table = falloff;
            length = 6;
            if(!debug)
                break;

        default:
            table = finder;
        }
        int even = radius % 2 == 0 ? 1 : 0;
        int count = (radius + 1) / 2;
        for(int n = 0; n < count; n++)
        {
            int position = 1000 * (n * 2 + even) * (length - 1) / radius - 500;
            if(position > 0)
            {
                int index = position / 1000;
                int fraction = position - index * 1000;
                weights[n] = (table[index] * (1000 - fraction) + table[index + 1] * fraction + 500) / 1000;
                if(debug)
                    weights[n] = table[0];
            } else
            {
                weights[n] = table[0];
            }
            if(debug)
                break;
        }

        return count;
    }

    void sampleGrid(byte[] image, Point size, PatchSurface surface, Rect rect, byte[] out)
    {
        boolean debug = PatchSurface.debugFlag;
        int width = rect.width();
        int height = rect.height();
        int[] xs = new int[width];
        int[] ys = new int[width];
        int stride = (size.x + 3) / 4 * 4;
        int maxX = (size.x - 2) * 256;
        int maxY = (size.y - 2) * 256;
        int lastRow = (size.y - 1) * stride;
        for(int row = 0; row < height; row++)
        {
            int pos = (height - 1 - row) * ((width + 3) / 4) * 4;
            int y = rect.top + row;
            surface.mapRow(rect.left, rect.right - 1, y, xs, ys, row);
            rowDone:
            {
                // rows touching the image border use clamped nearest sampling
                if(ys[0] < 0 || ys[0] > maxY || xs[0] < 0 || xs[0] > maxX || ys[width - 1] < 0 || ys[width - 1] > maxY
                        || xs[width - 1] < 0 || xs[width - 1] > maxX)
                {
                    int k = 0;
                    do
                    {
                        if(k >= width)
                            break rowDone;
                        int px;
                        int py;
                        if(ys[k] < 0 || ys[k] > maxY || xs[k] < 0 || xs[k] > maxX)
                        {
                            out[pos++] = 63;
                            if(debug)
                            {
                                px = xs[k] + 128 >> 8;
                                py = ys[k] + 128 >> 8;
                                out[pos++] = (byte)(image[(size.y - 1 - py) * stride + px] >> 1);
                            }
                        } else
                        {
                            px = xs[k] + 128 >> 8;
                            py = ys[k] + 128 >> 8;
                            out[pos++] = (byte)(image[(size.y - 1 - py) * stride + px] >> 1);
                        }
                        k++;
                    } while(!debug);
                }
                for(int k = 0; k < width; k++)
                {
                    int fx = xs[k] & 0xff;
                    int fy = ys[k] & 0xff;
                    int gx = 256 - fx;
                    int gy = 256 - fy;
                    int p = lastRow - (ys[k] >> 8) * stride + (xs[k] >> 8);
                    int q = p - stride;
                    out[pos++] = (byte)(image[p] * gx * gy + image[p + 1] * fx * gy + image[q] * gx * fy
                            + image[q + 1] * fx * fy >> 17);
                    if(debug)
                        break;
                }
            }
            if(debug)
                break;
        }

    }

    void buildAlignmentGrid()
    {
        boolean debug = PatchSurface.debugFlag;
        this.alignCount = this.version == 1 ? 0 : this.version / 7 + 2;
        if(this.alignCount <= 0)
            return;
        this.alignPositions = new int[this.alignCount];
        this.alignPoints = new CurveTable[this.alignCount][this.alignCount];
        for(int j = 0; j < this.alignCount; j++)
        {
            for(int k = 0; k < this.alignCount; k++)
            {
                this.alignPoints[j][k] = new CurveTable();
                if(debug)
                    break;
            }

            if(debug)
                break;
        }

        this.sectionOf = new int[this.symbolSize];
        computeAlignPositions(this.version, this.alignCount, this.alignPositions);
        for(int n = 0; n < this.alignCount - 1; n++)
        {
            int from;
            if(n == 0)
            {
                from = 0;
                if(debug)
                    from = this.alignPositions[n];
            } else
            {
                from = this.alignPositions[n];
            }
            int to;
            if(n < this.alignCount - 2)
            {
                to = this.alignPositions[n + 1];
                if(debug)
                    to = this.symbolSize;
            } else
            {
                to = this.symbolSize;
            }
            for(int m = from; m < to; m++)
            {
                this.sectionOf[m] = n;
                if(debug)
                    break;
            }
            if(debug)
                break;
        }
        int[] p0 = new int[2];
        int[] p1 = new int[2];
        int[] p2 = new int[2];
        int[] p3 = new int[2];
        this.refinedCorners[0].getPoint(0, 3, p0);
        this.refinedCorners[1].getPoint(0, 3, p1);
        this.refinedCorners[2].getPoint(0, 3, p2);
        this.refinedCorners[3].getPoint(0, 3, p3);
        int x0 = p0[0];
        int y0 = p0[1];
        int x1 = p1[0];
        int y1 = p1[1];
        int x2 = p2[0];
        int y2 = p2[1];
        int x3 = p3[0];
        int y3 = p3[1];
        int prevColX = 0;
        int prevRowY = 0;
        int[] prior = new int[2];
        int span = this.symbolSize - 7;
        this.alignLevel = this.minModuleScale.countShifts(768);
        for(int r = 0; r < this.alignCount; r++)
        {
            int v = this.alignPositions[r] - 3;
            for(int c = 0; c < this.alignCount; c++)
            {
                int u = this.alignPositions[c] - 3;
                // bilinear estimate from the four corners
                int yEstimate = y1 * (span - v) * (span - u) + y2 * (span - v) * u + y0 * v * (span - u)
                        + y3 * v * u;
                if(r > 0)
                {
                    int pv = this.alignPositions[r - 1] - 3;
                    prevRowY = y1 * (span - pv) * (span - u) + y2 * (span - pv) * u + y0 * pv * (span - u)
                            + y3 * pv * u;
                }
                int xEstimate = x1 * (span - v) * (span - u) + x2 * (span - v) * u + x0 * v * (span - u)
                        + x3 * v * u;
                if(c > 0)
                {
                    int pu = this.alignPositions[c - 1] - 3;
                    prevColX = x1 * (span - v) * (span - pu) + x2 * (span - v) * pu + x0 * v * (span - pu)
                            + x3 * v * pu;
                }
                int yValue = yEstimate;
                if(r > 0)
                {
                    this.alignPoints[r - 1][c].getPoint(0, 3, prior);
                    yValue += prior[1] * span * span - prevRowY;
                }
                if(c > 0)
                {
                    this.alignPoints[r][c - 1].getPoint(0, 3, prior);
                    xEstimate += prior[0] * span * span - prevColX;
                }
                this.alignPoints[r][c].setPoint(0, 3, (xEstimate + (span * span >> 1)) / (span * span), (yValue + (span * span >> 1)) / (span * span));
                if(r * c != 0 || (r + c) % (this.alignCount - 1) != 0)
                    refineAlignment(r, c, this.alignPoints[r][c]);
                if(debug)
                    break;
            }

            if(debug)
                break;
        }

        this.useGrid = true;
    }

    void refineAlignment(int row, int col, CurveTable point)
    {
        int cell = this.cellScale.getShifted(this.alignLevel);
        int range = cell * 17 / 10 + 128 >> 8;
        if(this.alignCount > 2)
            range = Math.min(range, 3);
        int radius = cell * 4 + 128 >> 8;
        int extent = cell * 2 + 256 * (range + 1);
        int[] center = new int[2];
        point.getPoint(this.alignLevel, 3, center);
        Rect rect = new Rect();
        rect.set(center[0] - extent >> 8, center[1] - extent >> 8, center[0] + extent >> 8, center[1] + extent >> 8);
        byte[][] sample = new byte[1][];
        sampleRegion(this.alignLevel, 3, rect, sample);
        IntegralImage source = new IntegralImage();
        Point size = new Point(rect.width(), rect.height());
        Point origin = new Point(rect.left, rect.top);
        source.setImage(sample[0], size, origin, rect);
        int[] best = new int[1];
        int[] found = new int[2];
        if(searchAlignment(source, size, origin, radius, 2, new Point(center[0] >> 8, center[1] >> 8), range, found, best, new Rect()) == 1)
            point.setPoint(this.alignLevel, 3, found[0] + (origin.x << 8), found[1] + (origin.y << 8));
    }

    void computeAlignPositions(int version, int count, int[] positions)
    {
        boolean debug = PatchSurface.debugFlag;
        int size = version * 4 + 17;
        if(count <= 0)
            return;
        positions[0] = 6;
        positions[count - 1] = size - 7;
        if(count <= 2)
            return;
        int spacing = (size - 13) / (count - 1) / 2 * 2;
        int regular;
        int firstGap;
        if(spacing * (count - 1) == size - 13)
        {
            regular = spacing;
            firstGap = spacing;
            if(debug)
            {
                regular = spacing + 2;
                firstGap = size - 13 - (count - 2) * regular;
            }
        } else
        {
            regular = spacing + 2;
            firstGap = size - 13 - (count - 2) * regular;
        }
        positions[1] = positions[0] + firstGap;
        for(int i = 2; i < count - 1; i++)
        {
            positions[i] = positions[i - 1] + regular;
            if(debug)
                break;
        }

    }

    void buildThresholdMaps()
    {
        this.mapLevel = this.maxModuleScale.countShifts(256);
        if(this.mapLevel < 3)
            this.mapLevel = 3;
        this.mapSize.x = this.imageWidthScale.getShifted(this.mapLevel) >> 8;
        this.mapSize.y = this.imageHeightScale.getShifted(this.mapLevel) >> 8;
        this.mapStride = this.mapSize.x + 3 >> 2 << 2;
        int length = this.mapStride * this.mapSize.y;
        this.minMap = new byte[length];
        this.maxMap = new byte[length];
        this.thresholdMap = new byte[length];
        this.sampleSize.x = this.imageSize.x;
        this.sampleSize.y = this.imageSize.y;
        this.sampleStride = this.sampleSize.x + 3 >> 2 << 2;
        this.mapRatio = this.sampleSize.x / this.mapSize.x;
        computeMinMax();
        GrayBitmap.embedBits(this.imageSize, this.pixels, this.mapLevel, this.mapSize, this.thresholdMap);
    }

    int sampleLevel(int x, int y)
    {
        int px = x >> 8;
        int row = this.sampleSize.y - 1 - (y >> 8);
        int fy = y & 0xff;
        int pos = row * this.sampleStride + px;
        int above = pos - this.sampleStride;
        byte base = this.pixels[pos];
        int dx = this.pixels[pos + 1] - base;
        int dy = this.pixels[above] - base << 8;
        // bilinear interpolation in 8-bit fixed point
        int value = (x & 0xff) * ((dx << 8) + fy * (this.pixels[above + 1] - this.pixels[above] - dx)) + fy * dy + (base << 16) + 32768 >> 16;
        int cell = Math.min(row >> this.mapLevel, this.mapSize.y - 1) * this.mapStride + Math.min(px >> this.mapLevel, this.mapSize.x - 1);
        byte low = this.minMap[cell];
        byte high = this.maxMap[cell];
        if(value < low)
            return 0;
        if(value > high)
            return 127;
        return 127 * (value - low) / (high - low + 1);
    }

    void prepareTransforms(int type)
    {
        boolean debug = PatchSurface.debugFlag;
        if(this.useGrid)
        {
            if(this.gridX != null)
                this.gridX = null;
            if(this.gridY != null)
                this.gridY = null;
            if(this.gridTransforms != null)
                this.gridTransforms = null;
            this.gridX = new Vector2[this.alignCount][this.alignCount];
            this.gridY = new Vector2[this.alignCount][this.alignCount];
            this.gridTransforms = new PatchSurface[this.alignCount][this.alignCount];
            for(int k = 0; k < this.alignCount; k++)
            {
                for(int l = 0; l < this.alignCount; l++)
                {
                    this.gridTransforms[k][l] = new PatchSurface();
                    if(debug)break;
                }

                if(debug)break;
            }

            int[] point = new int[2];
            for(int i1 = 0; i1 < this.alignCount; i1++)
            {
                for(int j1 = 0; j1 < this.alignCount; j1++)
                {
                    this.alignPoints[i1][j1].getPoint(0, 0, point);
                    this.gridX[i1][j1] = Vector2.of(point[0], 256L);
                    this.gridY[i1][j1] = Vector2.of(point[1], 256L);
                    if(debug)break;
                }

                if(debug)break;
            }

            gridDone:
            {
                for(int i = 0; i < this.alignCount - 1; i++)
                {
                    for(int k1 = 0; k1 < this.alignCount - 1; k1++)
                    {
                        this.gridTransforms[i][k1].controlA = Vector2.of(-this.alignPositions[k1], this.alignPositions[k1 + 1] - this.alignPositions[k1]);
                        this.gridTransforms[i][k1].controlB = Vector2.of(-this.alignPositions[i], this.alignPositions[i + 1] - this.alignPositions[i]);
                        this.gridTransforms[i][k1].controlC = Vector2.of(1L, this.alignPositions[k1 + 1] - this.alignPositions[k1]);
                        this.gridTransforms[i][k1].controlD.set(Vector2.ZERO);
                        this.gridTransforms[i][k1].controlE.set(Vector2.ZERO);
                        this.gridTransforms[i][k1].controlF = Vector2.of(1L, this.alignPositions[i + 1] - this.alignPositions[i]);
                        this.gridTransforms[i][k1].controlG.set(Vector2.ZERO);
                        this.gridTransforms[i][k1].controlH.set(Vector2.ZERO);
                        PatchSurface quad = new PatchSurface();
                        Vector2[][] coords = new Vector2[4][2];
                        coords[0][0] = this.gridX[i][k1];
                        coords[0][1] = this.gridY[i][k1];
                        coords[1][0] = this.gridX[i + 1][k1];
                        coords[1][1] = this.gridY[i + 1][k1];
                        coords[2][0] = this.gridX[i][k1 + 1];
                        coords[2][1] = this.gridY[i][k1 + 1];
                        coords[3][0] = this.gridX[i + 1][k1 + 1];
                        coords[3][1] = this.gridY[i + 1][k1 + 1];
                        quad.transform4(coords[0], coords[1], coords[2], coords[3]);
                        this.gridTransforms[i][k1].compose(quad);
                        this.gridTransforms[i][k1].computeCoefficients();
                        if(debug)break;
                    }

                    if(debug)break gridDone;
                }

                return;
            }
        }
        int[][] points = new int[4][2];
        Vector2[][] coords = new Vector2[4][2];
        for(int l1 = 0; l1 < 4; l1++)
        {
            this.refinedCorners[l1].getPoint(0, 0, points[l1]);
            coords[l1][0] = Vector2.of(points[l1][0], 256L);
            coords[l1][1] = Vector2.of(points[l1][1], 256L);
            if(debug)break;
        }

        PatchSurface quad = new PatchSurface();
        quad.transform4(coords[1], coords[0], coords[2], coords[3]);
        int border;
        switch(type)
        {
        case 2:
            border = -1;
            break;

        default:
            border = 6;
            if(debug)
                border = -1;
            break;
        }
        this.transform.controlA = Vector2.of(-border, 2 * (this.symbolSize - 1 - border));
        this.transform.controlB = Vector2.of(-border, 2 * (this.symbolSize - 1 - border));
        this.transform.controlC = Vector2.of(1L, this.symbolSize - 1 - border);
        this.transform.controlF = Vector2.of(1L, this.symbolSize - 1 - border);
        this.transform.controlD.set(Vector2.ZERO);
        this.transform.controlE.set(Vector2.ZERO);
        this.transform.controlG.set(Vector2.ZERO);
        this.transform.controlH.set(Vector2.ZERO);
        this.transform.compose(quad);
        this.transform.computeCoefficients();
    }

    void mapPoint(int col, int row, int[] out)
    {
        if(this.useGrid)
        {
            int k = this.sectionOf[row];
            int l = this.sectionOf[col];
            this.gridTransforms[k][l].mapPoint(col << 8, row << 8, out);
            if(!PatchSurface.debugFlag)
                return;
        }
        this.transform.mapPoint(col << 8, row << 8, out);
    }

    int readModules(char[][] grid, int type)
    {
        boolean debug = PatchSurface.debugFlag;
        int[][] levels = new int[this.symbolSize][this.symbolSize];
        int[][] sharpened = new int[this.symbolSize][this.symbolSize];
        prepareTransforms(type);
        int[] xs = new int[100];
        int[] ys = new int[100];
        int last = this.symbolSize - 1;
        if(sampleBitCorner(0, 0) == 1 && sampleBitCorner(0, last) == 1 && sampleBitCorner(last, 0) == 1 && sampleBitCorner(last, last) == 1)
        {
            sampled:
            {
                fallback:
                {
                    if(this.useGrid)
                    {
                        for(int r = 0; r < this.alignCount - 1; r++)
                        {
                            int rowFrom = r == 0 ? 0 : this.alignPositions[r];
                            int rowTo = r == this.alignCount - 2 ? this.symbolSize : this.alignPositions[r + 1];
                            for(int c = 0; c < this.alignCount - 1; c++)
                            {
                                int colFrom = c == 0 ? 0 : this.alignPositions[c];
                                int colTo = c == this.alignCount - 2 ? this.symbolSize : this.alignPositions[c + 1];
                                for(int y = rowFrom; y < rowTo; y++)
                                {
                                    this.gridTransforms[r][c].mapRow(colFrom, colTo - 1, y, xs, ys, y - rowFrom);
                                    for(int x = colFrom; x < colTo; x++)
                                    {
                                        sharpened[y][x] = levels[y][x] = sampleLevel(xs[x - colFrom], ys[x - colFrom]);
                                        if(debug)
                                            break;
                                    }

                                    if(debug)
                                        break;
                                }

                                if(debug)
                                    break;
                            }

                            if(debug)
                                break fallback;
                        }

                        break sampled;
                    }
                }
                for(int y = 0; y < this.symbolSize; y++)
                {
                    this.transform.mapRow(0, this.symbolSize - 1, y, xs, ys, y);
                    for(int x = 0; x < this.symbolSize; x++)
                    {
                        sharpened[y][x] = levels[y][x] = sampleLevel(xs[x], ys[x]);
                        if(debug)
                            break;
                    }

                    if(debug)
                        break;
                }
            }
            if(this.skew != 0)
            {
                // unsharp mask to counter blur
                for(int x = 1; x < this.symbolSize - 1; x++)
                {
                    for(int y = 1; y < this.symbolSize - 1; y++)
                    {
                        sharpened[y][x] = (levels[y][x] << 1) - (levels[y + 1][x] + levels[y][x + 1] + levels[y - 1][x] + levels[y][x - 1] >> 2);
                        if(debug)
                            break;
                    }

                    if(debug)
                        break;
                }

                levels = sharpened;
            }
            for(int y = 0; y < this.symbolSize; y++)
            {
                for(int x = 0; x < this.symbolSize; x++)
                {
                    cell:
                    {
                        if(levels[y][x] < 61)
                        {
                            grid[y][x] = '\u0001';
                            if(!debug)
                                break cell;
                        }
                        if(levels[y][x] > 67)
                        {
                            grid[y][x] = '\0';
                            if(debug)
                                grid[y][x] = '\u0002';
                        } else
                        {
                            grid[y][x] = '\u0002';
                        }
                    }
                    if(debug)
                        break;
                }

                if(debug)
                    break;
            }

            return 1;
        }
        return 0;
    }

    int sampleBitCorner(int col, int row)
    {
        int[] point = new int[2];
        int margin = 383;
        mapPoint(col, row, point);
        int width = this.imageWidthScale.getShifted(0);
        int height = this.imageHeightScale.getShifted(0);
        if(margin <= point[0] && point[0] <= width - margin && margin <= point[1] && point[1] <= height - margin)
            return 1;
        return 0;
    }

    int decodeModules(char[][] grid, int type)
    {
        switch(type)
        {
        case 1:
        {
            NumericDecoder numericDecoder = new NumericDecoder();
            if(numericDecoder.decode(this.symbolSize, grid) == NumericDecoder.SUCCESS)
            {
                this.result = numericDecoder.result();
                return 1;
            }
            return 0;
        }

        case 2:
        {
            AlphaDecoder alphaDecoder = new AlphaDecoder();
            if(alphaDecoder.decode(this.symbolSize, this.symbolSize, grid) == AlphaDecoder.SUCCESS)
            {
                this.result = alphaDecoder.result();
                return 1;
            }
            return 0;
        }

        default:
            return 0;
        }
    }

    int detectVersion(int type)
    {
        boolean debug = PatchSurface.debugFlag;
        int[] first = new int[3];
        int[] second = new int[3];
        this.corners[0].getPoint(0, 2, first);
        this.corners[1].getPoint(0, 2, second);
        int distance = Math.abs(first[1] - second[1]);
        int maxModule = Math.max(1, this.maxModuleScale.getShifted(0));
        int minModule = Math.max(1, this.minModuleScale.getShifted(0));
        int module = Math.max(1, this.moduleScale.getShifted(0));
        int lowest;
        int highest;
        int guess;
        versionRange:
        {
            switch(type)
            {
            case 2:
                break;

            default:
                lowest = (256 * distance / maxModule - 4352) / 4 / 256;
                highest = (256 * distance / minModule - 4352) / 4 / 256;
                guess = (256 * distance / module - 3840) / 4 / 256;
                if(lowest < this.minQrVersion)
                    lowest = this.minQrVersion;
                if(highest > this.maxQrVersion)
                {
                    highest = this.maxQrVersion;
                    if(debug)
                        break;
                }
                break versionRange;
            }
            lowest = matrixIndex((distance + maxModule / 2) / maxModule) - 1;
            highest = matrixIndex((distance + minModule / 2) / minModule) + 1;
            guess = matrixIndex((distance + module / 2) / module);
            if(lowest < this.minMatrixIndex)
                lowest = this.minMatrixIndex;
            if(highest > this.maxMatrixIndex)
                highest = this.maxMatrixIndex;
        }
        int[] counts = new int[3];
        int bestVersion = 0;
        int[] timing = new int[3];
        int[] bestTiming = new int[3];
        PatchSurface probe = new PatchSurface();
        int bestScore = -20;
        int tries = 1;
        int remaining = highest - lowest + 1;
        // try versions alternating around the estimate
        while(remaining > 0)
        {
            int candidate;
            if((tries & 1) != 0)
            {
                candidate = guess - (tries >> 1);
                if(debug)
                    candidate = guess + (tries >> 1);
            } else
            {
                candidate = guess + (tries >> 1);
            }
            if(candidate <= highest && candidate >= lowest)
            {
                remaining--;
                int candidateSize;
                switch(type)
                {
                case 2:
                    candidateSize = matrixSize(candidate);
                    break;

                default:
                    candidateSize = qrSize(candidate);
                    if(debug)
                        candidateSize = matrixSize(candidate);
                    break;
                }
                int total = 0;
                int matches = 0;
                for(int n = 0; n < 2; n++)
                {
                    switch(n)
                    {
                    case 0:
                        probe.controlA = Vector2.of(1L, candidateSize << 1);
                        probe.controlB.set(probe.controlA);
                        probe.controlC = Vector2.of(1L, candidateSize);
                        probe.controlF.set(probe.controlC);
                        probe.controlD.set(Vector2.ZERO);
                        probe.controlE.set(Vector2.ZERO);
                        probe.controlG.set(Vector2.ZERO);
                        probe.controlH.set(Vector2.ZERO);
                        if(!debug)
                            break;

                    case 1:
                        probe.controlA = Vector2.of(1L, candidateSize << 1);
                        probe.controlB.set(probe.controlA);
                        probe.controlD = Vector2.of(1L, candidateSize);
                        probe.controlE.set(probe.controlD);
                        probe.controlC.set(Vector2.ZERO);
                        probe.controlF.set(Vector2.ZERO);
                        probe.controlG.set(Vector2.ZERO);
                        probe.controlH.set(Vector2.ZERO);
                        break;
                    }
                    probe.compose(this.cornerTransform);
                    probe.computeCoefficients();
                    timing[n] = scoreTiming(type, probe, candidate, counts);
                    matches += counts[0];
                    total += counts[1];
                    if(debug)
                        break;
                }

                int quality = 0;
                if(matches << 1 > total)
                    quality = 1000 * ((matches << 1) - total) * ((matches << 1) - total) / total;
                if(bestScore < quality)
                {
                    bestScore = quality;
                    bestVersion = candidate;
                    bestTiming[0] = timing[0];
                    bestTiming[1] = timing[1];
                    this.sampleCount = total;
                    if(bestScore > 10000 && matches * 100 / total > 85 && remaining > 2)
                        remaining = 2;
                }
            }
            tries++;
            if(debug)
                break;
        }

        this.score = bestScore;
        if(this.score < 7840)
            return 0;
        this.version = bestVersion;
        int turn;
        layout:
        {
            switch(type)
            {
            case 2:
                break;

            default:
                this.symbolSize = qrSize(this.version);
                turn = 0;
                if(debug)
                    break;
                break layout;
            }
            this.symbolSize = matrixSize(this.version);
            for(int n = 0; n < 4; n++)
            {
                this.refinedCorners[n] = this.corners[n];
                if(debug)
                    break;
            }

            turn = 3;
        }
        int rotation = 0;
        switch((bestTiming[1] << 1) + bestTiming[0])
        {
        case 0:
            rotation = 3;
            if(!debug)
                break;

        case 1:
            rotation = 2;
            if(!debug)
                break;

        case 2:
            rotation = 0;
            if(!debug)
                break;

        case 3:
            rotation = 1;
            break;
        }
        int shift = (rotation + turn) % 4;
        if(shift != 3)
        {
            CurveTable[] rotated = new CurveTable[4];
            for(int n = 0; n < 4; n++)
            {
                rotated[n] = this.corners[(n + shift + 1) % 4];
                if(debug)
                    break;
            }

            for(int n = 0; n < 4; n++)
            {
                this.corners[n] = rotated[n];
                if(debug)
                    break;
            }

            updateCornerTransform(2);
            return 1;
        } else
        {
            return 1;
        }
    }

    int scoreTiming(int type, PatchSurface surface, int candidate, int[] counts)
    {
        boolean debug = PatchSurface.debugFlag;
        int bestIndex = -1;
        int bestCount = -10000;
        int[] xs = new int[100];
        int[] ys = new int[100];
        int line = 0;
        int inset;
        int lineOffset;
        int candidateSize;
        switch(type)
        {
        case 2:
            inset = 0;
            lineOffset = 1;
            candidateSize = matrixSize(candidate);
            break;

        default:
            inset = 7;
            lineOffset = 7;
            candidateSize = qrSize(candidate);
            if(debug)
            {
                inset = 0;
                lineOffset = 1;
                candidateSize = matrixSize(candidate);
            }
            break;
        }
        for(int l = 0; l < 2; l++)
        {
            switch(l)
            {
            case 0:
                line = lineOffset - 1;
                if(debug)
                    line = candidateSize - lineOffset;
                break;

            case 1:
                line = candidateSize - lineOffset;
                break;

            default:
                break;
            }
            surface.mapRow(inset, candidateSize - inset, line, xs, ys, 0);
            int[] filtered = new int[candidateSize - 2 * inset];
            int[] raw = new int[candidateSize - 2 * inset];
            int length = candidateSize - 2 * inset;
            for(int n = 0; n < length; n++)
            {
                filtered[n] = raw[n] = sampleLevel(xs[n], ys[n]);
                if(debug)
                    break;
            }

            for(int n = 1; n < length - 1; n++)
            {
                // unsharp mask, as readModules sharpens: a module inside a run keeps its level
                filtered[n] = raw[n] * 2 - (raw[n - 1] + raw[n + 1] >> 1);
                if(debug)
                    break;
            }

            // count modules that follow the alternating timing pattern
            int agree = 0;
            for(int n = 0; n < length; n++)
            {
                agree += filtered[n] < 64 ? n % 2 : 1 - n % 2;
                if(debug)
                    break;
            }

            if(type == 2 && agree < length - agree)
                agree = length - agree;
            if(bestCount < agree)
            {
                bestCount = agree;
                counts[0] = agree;
                counts[1] = length;
                bestIndex = l;
            }
            if(debug)
                return bestIndex;
        }

        return bestIndex;
    }

    void computeMinMax()
    {
        boolean debug = PatchSurface.debugFlag;
        int length = (this.mapSize.x + 3 >> 2 << 2) * this.mapSize.y;
        byte[] highs = new byte[length];
        byte[] lows = new byte[length];
        for(int l = length - 1; l >= 0; l--)
        {
            lows[l] = 127;
            if(debug)
                break;
        }

        GrayBitmap.accumulateMinMax(this.imageSize, this.pixels, this.mapSize, this.mapLevel, highs, lows);
        GrayBitmap.minFilter(this.mapSize, lows, this.minMap);
        GrayBitmap.maxFilter(this.mapSize, highs, this.maxMap);
        for(int i = length - 1; i >= 0; i--)
        {
            if(this.maxMap[i] - this.minMap[i] >= 30)
                this.thresholdMap[i] = (byte)(this.maxMap[i] + this.minMap[i] >> 1);
            if(debug)
                break;
        }

    }

}
