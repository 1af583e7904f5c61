/*
 * Corrects one block of data and parity bits with a shortened Reed-Solomon code. The constructor
 * picks the field polynomial and first root, then init sets the byte counts and builds the static
 * tables and generator, which correctBlock needs. correctBlock packs the bits into a 255-byte
 * codeword, lets correctErrors locate and fix errors and erasures, writes the bytes back as bits
 * in place and returns the error count or -1.
 */
package engine;

// Reed-Solomon error correction over GF(256), working on arrays of bits

public class ReedSolomon {

  /**
   * Data byte count per block.
   */
  int blockBytes;
  /**
   * Parity byte count, which is also the syndrome count and the cap on each erasure list.
   */
  int maxErrors;
  int[] primitivePoly = new int[9];
  int firstRoot;

  static                              char[] bitMasks = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
  /**
   * Shared by every instance; in log form 255 stands for the zero element.
   */
  static int[] expTable, logTable;
  /**
   * initFieldTables rebuilds only for a new key, whatever this instance's polynomial is.
   */
  static int tablesKey = 0;

  int[] generator;

  public ReedSolomon(int polyKind) {
    // Kind 1 sets x^8+x^4+x^3+x^2+1 with roots from alpha^0; kind 2 sets x^8+x^5+x^3+x^2+1 with
    // roots from alpha^1.
    if (polyKind == 1) {
      primitivePoly[0] = 1;
      primitivePoly[1] = 0;
      primitivePoly[2] = 1;
      primitivePoly[3] = 1;
      primitivePoly[4] = 1;
      primitivePoly[5] = 0;
      primitivePoly[6] = 0;
      primitivePoly[7] = 0;
      primitivePoly[8] = 1;
      firstRoot = 0;
    }
    if (polyKind == 2) {
      primitivePoly[0] = 1;
      primitivePoly[1] = 0;
      primitivePoly[2] = 1;
      primitivePoly[3] = 1;
      primitivePoly[4] = 0;
      primitivePoly[5] = 1;
      primitivePoly[6] = 0;
      primitivePoly[7] = 0;
      primitivePoly[8] = 1;
      firstRoot = 1;
    }
  }

  /**
   * Spreads bytes into 0/1 chars, most significant first: 0xA0 becomes 1,0,1,0,0,0,0,0.
   */
  char[] unpackBits(char[] packed, int numBytes) {
    boolean flag = Flags.debugFlag;
    char[] bits = new char[numBytes << 3];
    for (int i = 0; i < numBytes; ++i) {
      for (int j = 0; j < 8; ++j) {
        bits[(i << 3) + j] = (packed[i] & bitMasks[j]) != 0
          ? (char) 1 : (char) 0;
        if (flag)
          break;
      }
      if (flag)
        return bits;
    }
    return bits;
  }

  /**
   * Inverse of unpackBits; only whole bytes fit, since the output holds numBits/8 chars.
   */
  char[] packBits(char[] bits, int numBits, int start) {
    boolean flag = Flags.debugFlag;
    int i = -1;
    int byteIndex = 0;
    char[] packed = new char[numBits / 8];
    int end = numBits + start;
    for (int p = start; p < end; ++p) {
      if (++i == 8) {
        ++byteIndex;
        i = 0;
      }
      packed[byteIndex] |= bits[p] << (7 - i);
      if (flag)
        break;
    }
    return packed;
  }

  int correctBlock(char[] data, int dataOff, char[] parity, int parityOff) {
    boolean flag = Flags.debugFlag;
    int numErasures = 0;
    int numParityErasures = 0;
    int dataBits = blockBytes << 3;
    int parityBits = maxErrors << 3;
    char[] codeword = new char[255];
    char[] parityPacked = new char[255];
    int[] erasures = new int[255];
    int[] parityErasures = new int[255];
    // a bit value of 2 marks an erased bit; the byte position is recorded once
    for (int i = 0; i < dataBits; ++i) {
      if (data[i + dataOff] == 2 && numErasures < maxErrors) {
        // Checking only the last entry suffices because one byte's bits are scanned together; with
        // blockBytes 10, bit 13 lies in byte 1 and is recorded as position 8.
        if (numErasures > 0
              && erasures[(numErasures - 1)] != blockBytes - 1 - i / 8)
          erasures[(numErasures++)] = blockBytes - 1 - i / 8;
        if (numErasures == 0)
          erasures[(numErasures++)] = blockBytes - 1 - i / 8;
        // The erased bit is zeroed in the caller's array at once, even if the block is rejected
        // later.
        data[i + dataOff] = 0;
      }
      if (flag)
        break;
    }
    for (int i = 0; i < parityBits; ++i) {
      if (parity[i + parityOff] == 2 && numParityErasures < maxErrors) {
        if (numParityErasures > 0
              && parityErasures[(numParityErasures - 1)] != 254 - i / 8)
          parityErasures[(numParityErasures++)] = 254 - i / 8;
        if (numParityErasures == 0)
          parityErasures[(numParityErasures++)] = 254 - i / 8;
        parity[i + parityOff] = 0;
      }
      if (flag)
        break;
    }
    char[] dataPacked = packBits(data, dataBits, dataOff);
    char[] parityTmp = packBits(parity, parityBits, parityOff);
    // Codeword layout: data reversed in 0 to blockBytes-1, zero padding, then parity reversed in
    // 255-maxErrors to 254, matching the erasure positions.
    for (int i = 0; i < blockBytes; ++i) {
      codeword[(blockBytes - 1 - i)] = dataPacked[i];
      if (flag)
        break;
    }
    for (int i = 0; i < maxErrors; ++i) {
      codeword[(254 - i)] = parityTmp[i];
      if (flag)
        break;
    }
    System.arraycopy(parityErasures, 0, erasures, numErasures, numParityErasures);
    int totalErasures = numErasures + numParityErasures;
    // Too many erasures: fail before decoding, leaving the arrays unwritten apart from zeroed
    // erasures.
    if (totalErasures > maxErrors)
      return -1;
    int numErrors = correctErrors(codeword, erasures, totalErasures);
    if (numErrors != -1) {
      // the padding between data and parity must stay zero
      for (int i = blockBytes;
          i < 255 - maxErrors;
          ++i) {
        if (codeword[i] != 0) {
          numErrors = -1;
          if (!flag)
            break;
        }
        if (flag)
          break;
      }
    }
    // The write-back runs even when numErrors is -1, so the arrays then receive the codeword as
    // correctErrors left it.
    for (int i = 0; i < blockBytes; ++i) {
      parityPacked[(blockBytes - 1 - i)] = codeword[i];
      if (flag)
        break;
    }
    System.arraycopy(unpackBits(parityPacked, blockBytes), 0,
      data, dataOff, dataBits);
    for (int i = 255 - maxErrors, j = 0;
         i < 255;
         ++i, ++j) {
      parityPacked[(maxErrors - 1 - j)] = codeword[i];
      if (flag)
        break;
    }
    System.arraycopy(unpackBits(parityPacked, maxErrors), 0,
      parity, parityOff, parityBits);

    // parity bytes held back from the correction budget
    byte penalty = 0;
    switch (maxErrors) {
    case 7:  penalty = 3; break;
    case 10: penalty = 2; break;
    case 13: penalty = 1; break;
    case 15: penalty = 1; break;
    case 17: penalty = 1;
    }
    if (flag)
      penalty = 0;
    // Errors cost two parity bytes and erasures one; with maxErrors 10 and penalty 2, four errors
    // give 8 and pass while five give 10 and fail.
    if ((numErrors - totalErasures) * 2 + totalErasures > maxErrors - penalty)
      return -1;
    return numErrors;
  }

  /**
   * The tables must exist before buildGenerator reads them.
   */
  void init(int keyIdx, int numBytes, int numParityBytes) {
    blockBytes = numBytes;
    maxErrors = numParityBytes;
    generator = new int[maxErrors + 1];
    initFieldTables(keyIdx);
    buildGenerator();
  }

  void initFieldTables(int keyIdx) {
    boolean flag = Flags.debugFlag;
    if (tablesKey == keyIdx)
      return;
    tablesKey = keyIdx;
    expTable = new int[256];
    logTable = new int[256];
    int tmp = 1;
    // Slot 8 gathers the polynomial's low terms: 29 for kind 1, 45 for kind 2.
    expTable[8] = 0;
    for (int i = 0; i < 8; ++i) {
      expTable[i] = tmp;
      logTable[expTable[i]] = i;
      if (primitivePoly[i] != 0)
        expTable[8] ^= tmp;
      tmp <<= 1;
      if (flag)
        break;
    }
    logTable[expTable[8]] = 8;
    tmp >>= 1;
    for (int i = 9; i < 255; ++i) {
      if (expTable[i - 1] >= tmp) {
        // Shift binds tighter than XOR: drop bit 7, shift, then reduce with expTable[8].
        expTable[i] = expTable[8] ^ (expTable[i - 1] ^ tmp) << 1;
        if (flag)
          expTable[i] = expTable[i - 1] << 1;
      } else {
        expTable[i] = expTable[i - 1] << 1;
      }
      logTable[expTable[i]] = i;
      if (flag)
        break;
    }
    logTable[0] = 255;
    expTable[255] = 0;
  }

  void buildGenerator() {
    boolean flag = Flags.debugFlag;
    // Multiplies x + alpha^firstRoot by x + alpha^(firstRoot+i-1) for each i; maxErrors 2 with
    // firstRoot 0 gives x^2 + 3x + 2.
    generator[0] = expTable[firstRoot];
    generator[1] = 1;
    for (int i = 2; i <= maxErrors; ++i) {
      generator[i] = 1;
      // Runs downward so generator[j-1] still holds its old value; a zero coefficient has no log.
      for (int j = i - 1; j > 0; --j) {
        if (generator[j] != 0) {
          generator[j] = generator[(j - 1)]
            ^ expTable[reduce255(logTable[generator[j]] + i - 1 + firstRoot)];
          if (flag)
            generator[j] = generator[(j - 1)];
        } else {
          generator[j] = generator[(j - 1)];
        }
        if (flag)
          break;
      }
      generator[0] = expTable[reduce255(logTable[generator[0]]
        + i - 1 + firstRoot)];
      if (flag)
        break;
    }
    for (int i = 0; i <= maxErrors; ++i) {
      generator[i] = logTable[generator[i]];
      if (flag)
        break;
    }
  }

  /**
   * Decodes the codeword in place, with erasures given as field exponents, and returns the number
   * of corrected symbols, 0 for zero syndromes, or -1 if the locator cannot be solved.
   */
  int correctErrors(char[] codeword, int[] erasures, int numErasures) {
    boolean flag = Flags.debugFlag;
    int[] cwCopy = new int[255];
    int[] lambdaPrev = new int[maxErrors + 1];
    int[] syndromes = new int[maxErrors + 1];
    int[] lastDiscrepancy = new int[maxErrors + 1];
    int[] nextLambda = new int[maxErrors + 1];
    int[] omega = new int[maxErrors + 1];
    int[] errorLocs = new int[maxErrors];
    int[] lambdaEval = new int[maxErrors + 1];
    int[] errorPos = new int[maxErrors];
    for (int i = 254; i >= 0; --i) {
      cwCopy[i] = logTable[codeword[i]];
      if (flag)
        break;
    }
    int orVal = 0;
    // Syndrome i evaluates the codeword at alpha^(firstRoot+i-1); orVal notes whether any is
    // nonzero.
    for (int i = 1; i <= maxErrors; ++i) {
      int disc = 0;
      for (int j = 0; j < 255; ++j) {
        if (cwCopy[j] != 255)
          disc ^= expTable[reduce255(cwCopy[j]
            + (i - 1 + firstRoot) * j)];
        if (flag)
          break;
      }
      orVal |= disc;
      syndromes[i] = logTable[disc];
      if (flag)
        break;
    }
    if (orVal == 0) {
      return 0;
    }
    lambdaPrev[0] = 1;
    // Erasure locator: the product of (1 + alpha^e x) over erasure positions e, each coefficient
    // updated from high to low.
    if (numErasures > 0) {
      lambdaPrev[1] = expTable[erasures[0]];
      for (int i = 1; i < numErasures; ++i) {
        int erasure = erasures[i];
        for (int j = i + 1; j > 0; --j) {
          int logCoef = logTable[lambdaPrev[(j - 1)]];
          if (logCoef != 255)
            lambdaPrev[j] ^= expTable[reduce255(erasure + logCoef)];
          if (flag)
            break;
        }
        if (flag)
          break;
      }
    }
    for (int i = 0; i <= maxErrors; ++i) {
      lastDiscrepancy[i] = logTable[lambdaPrev[i]];
      if (flag)
        break;
    }
    // Berlekamp-Massey over the syndromes left after the erasures, with len the current locator
    // length.
    for (int i = numErasures, len = numErasures; ++i <= maxErrors; ) {
      int disc = 0;
      for (int j = 0; j < i; ++j) {
        if (lambdaPrev[j] != 0 && syndromes[(i - j)] != 255)
          disc ^= expTable[reduce255(logTable[lambdaPrev[j]]
            + syndromes[(i - j)])];
        if (flag)
          break;
      }
      int inc = logTable[disc];
      // Zero discrepancy keeps the locator and multiplies the correction polynomial by x.
      if (inc == 255) {
        shiftRight(lastDiscrepancy, maxErrors);
        lastDiscrepancy[0] = 255;
        if (!flag)
          continue;
      }
      nextLambda[0] = lambdaPrev[0];
      for (int j = 0; j < maxErrors; ++j) {
        if (lastDiscrepancy[j] != 255) {
          nextLambda[(j + 1)] = lambdaPrev[(j + 1)]
            ^ expTable[reduce255(inc
              + lastDiscrepancy[j])];
          if (flag)
            nextLambda[(j + 1)] = lambdaPrev[(j + 1)];
        } else {
          nextLambda[(j + 1)] = lambdaPrev[(j + 1)];
        }
        if (flag)
          break;
      }
      // When the length grows, the correction polynomial becomes the old locator over the
      // discrepancy; adding 255 keeps the exponent non-negative.
      if (len << 1 <= i + numErasures - 1) {
        len = (i + numErasures - len);
        for (int j = 0; j <= maxErrors; ++j) {
          lastDiscrepancy[j] = lambdaPrev[j] == 0 ? 255 : reduce255(logTable[lambdaPrev[j]] - inc + 255);
          if (flag)
            break;
        }
        if (flag) {
          shiftRight(lastDiscrepancy, maxErrors);
          lastDiscrepancy[0] = 255;
        }
      } else {
        shiftRight(lastDiscrepancy, maxErrors);
        lastDiscrepancy[0] = 255;
      }
      System.arraycopy(nextLambda, 0, lambdaPrev, 0, maxErrors + 1);
      if (flag)
        break;
    }
    int degree = 0;
    for (int i = 0; i <= maxErrors; ++i) {
      lambdaPrev[i] = logTable[lambdaPrev[i]];
      if (lambdaPrev[i] != 255)
        degree = i;
      if (flag)
        break;
    }
    // Only coefficients 1 and up are copied; the search counts the constant term as 1.
    int savedEval = lambdaEval[0];
    int savedLambda = lambdaPrev[0];
    System.arraycopy(lambdaPrev, 0, lambdaEval, 0, maxErrors + 1);
    lambdaEval[0] = savedEval;
    lambdaPrev[0] = savedLambda;
    int numRoots = 0;
    // Chien search: pass root evaluates the locator at alpha^root by adding j to coefficient j's
    // log; a zero marks position 255-root, e.g. root 250 gives 5.
    for (int root = 0; ++root <= 255; ) {
      int sum = 1;
      for (int j = degree; j > 0; --j) {
        if (lambdaEval[j] != 255) {
          lambdaEval[j] = reduce255(lambdaEval[j] + j);
          sum ^= expTable[lambdaEval[j]];
        }
        if (flag)
          break;
      }
      if (sum == 0) {
        errorLocs[numRoots] = root;
        errorPos[numRoots] = 255 - root;
        ++numRoots;
      }
      if (flag)
        break;
    }
    // a locator of degree 0 finds no error for a nonzero syndrome: uncorrectable
    if (degree != numRoots || degree == 0)
      return -1;
    // Error evaluator: syndromes times locator, truncated below x^maxErrors, with omegaDegree its
    // top nonzero term.
    int omegaDegree = 0;
    for (int i = 0; i < maxErrors; ++i) {
      int sum = 0;
      for (int j = degree < i ? degree : i; j >= 0; --j) {
        if (syndromes[(i + 1 - j)] != 255 && lambdaPrev[j] != 255)
          sum ^= expTable[reduce255(syndromes[(i + 1 - j)]
            + lambdaPrev[j])];
        if (flag)
          break;
      }
      if (sum != 0)
        omegaDegree = i;
      omega[i] = logTable[sum];
      if (flag)
        break;
    }
    omega[maxErrors] = 255;
    for (int i = numRoots - 1; i >= 0; --i) {
      int omegaVal = 0;
      for (int j = omegaDegree; j >= 0; --j) {
        if (omega[j] != 255)
          omegaVal ^= expTable[reduce255(omega[j] + j * errorLocs[i])];
        if (flag)
          break;
      }
      // Adding 255 keeps the exponent non-negative: root 250 with firstRoot 0 gives alpha^5.
      int lambdaPrevVal = expTable[reduce255(errorLocs[i]
        * (firstRoot - 1) + 255)];
      int lambdaEvalVal = 0;
      // Formal derivative keeps only odd powers, so j takes even values from min(degree,
      // maxErrors-1) with its low bit cleared; degree 5 and maxErrors 8 read coefficients 5, 3 and
      // 1.
      for (int j = min(degree, maxErrors - 1) & 0xFFFFFFFE; j >= 0; j -= 2) {
        if (lambdaPrev[(j + 1)] != 255)
          lambdaEvalVal ^= expTable[reduce255(lambdaPrev[(j + 1)]
            + j * errorLocs[i])];
        if (flag)
          break;
      }
      if (lambdaEvalVal == 0)
        return -1;
      if (omegaVal != 0)
        codeword[errorPos[i]] ^= expTable[reduce255(logTable[omegaVal]
          + logTable[lambdaPrevVal] + 255 - logTable[lambdaEvalVal])];
      if (flag)
        return numRoots;
    }
    return numRoots;
  }

  /**
   * Multiplies a polynomial by x; arr needs len+1 slots and callers set slot 0.
   */
  static void shiftRight(int[] arr, int len) {
    boolean flag = Flags.debugFlag;
    for (int i = len - 1; i >= 0; --i) {
      arr[(i + 1)] = arr[i];
      if (flag)
        break;
    }
  }

  static int min(int x, int y) {
    if (x > y)
      return y;
    return x;
  }

  /**
   * Reduces a non-negative exponent mod 255 by folding the high byte: 600 becomes 345, then 1 + 89
   * = 90.
   */
  static int reduce255(int x) {
    boolean flag = Flags.debugFlag;
    while (x >= 255) {
      x -= 255;
      x = (x >> 8) + (x & 0xFF);
      if (flag)
        break;
    }
    return x;
  }
}
