/*
 * Writes an animated GIF to a buffered stream, one frame per writeFrame call. The constructor
 * checks the size and frame rate, then writes the GIF89a header, the logical screen descriptor
 * and, when loop is set, the NETSCAPE2.0 looping extension, so it must run before any frame. Each
 * frame is reduced to at most 256 colours through a 15-bit histogram and median cut, then dithered
 * onto that palette. It is written as a graphic control extension, an image descriptor with a
 * local colour table, and LZW-coded indices. colorCube and lzwTable hold arrays reused by every
 * frame, and elapsed keeps the running frame count that sets each delay.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class GifEncoder {
    /**
     * Histogram storage: primary holds pixel counts per 15-bit bucket, and secondary, tertiary and
     * quaternary hold the red, green and blue sums; writeFrame zeroes all four before each use.
     */
    public final MediaExporter colorCube;
    public final ColorMapper colorMapper;
    /**
     * Total frame units written so far; each delay is a difference of its rounded centisecond
     * values, so rounding errors do not build up over many frames.
     */
    public long elapsed;
    /**
     * Once true, writeFrame rejects any further frame.
     */
    public boolean finished;
    public final int height;
    /**
     * Hash table of LZW prefix and symbol pairs; its generation counter lets a new code table
     * start without clearing the arrays.
     */
    public final LzwCodeTable lzwTable;
    public final BufferedOutputStream out;
    /**
     * Frames per second, from 1 to 50, used to turn frame counts into centisecond delays.
     */
    public final int fps;
    public final int width;

    public GifEncoder(BufferedOutputStream outputStream, int width, int height, int fps, boolean loop) {
        try {
            this.out = outputStream;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.colorCube = new MediaExporter(0);
            this.colorMapper = new ColorMapper(2);
            this.lzwTable = new LzwCodeTable(2);
            // Width and height must fit the 16-bit little-endian size fields of the screen and
            // image descriptors.
            if (!(1 <= width && width < 65536)) {
                ArgumentErrors.fail("Failed requirement.");
                throw null;
            }
            if (!(1 <= height && height < 65536)) {
                ArgumentErrors.fail("Failed requirement.");
                throw null;
            }
            // The 50 fps ceiling matches the 2-centisecond minimum delay in writeFrame: one frame
            // at 50 fps is exactly 2 centiseconds.
            if (1 <= fps && fps < 51) {
                byte[] bytes = "GIF89a".getBytes(Encodings.DEFAULT);
                bytes.getClass();
                outputStream.write(bytes);
                int widthValue = this.width;
                // Logical screen width, then height, each with its low byte first.
                outputStream.write(widthValue & 255);
                outputStream.write((widthValue >> 8) & 255);
                int heightValue = this.height;
                outputStream.write(heightValue & 255);
                outputStream.write((heightValue >> 8) & 255);
                // Packed byte of the screen descriptor, with the global colour table flag clear
                // because every frame carries its own local table; the two zeros are the
                // background colour index and the pixel aspect ratio.
                outputStream.write(112);
                outputStream.write(0);
                outputStream.write(0);
                if (loop) {
                    // Application extension introducer and label, then block size 11 for the
                    // NETSCAPE2.0 identifier that follows.
                    outputStream.write(new byte[]{33, -1, 11});
                    byte[] bytes2 = "NETSCAPE2.0".getBytes(Encodings.DEFAULT);
                    bytes2.getClass();
                    outputStream.write(bytes2);
                    // Sub-block of 3 bytes: id 1, then a loop count of 0, which viewers treat as
                    // endless looping, then the block terminator.
                    outputStream.write(new byte[]{3, 1});
                    writeShort(0);
                    outputStream.write(0);
                    return;
                }
                return;
            }
            ArgumentErrors.fail("Failed requirement.");
            throw null;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers get it without a throws clause.
            throw GifEncoder.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Converts a frame count to centiseconds, rounding to the nearest value and clamping to the
     * int range; a NaN result is reported through ArgumentErrors. At 30 fps, 1 frame gives 3.33
     * and rounds to 3, and 2 frames give 6.67 and round to 7.
     */
    public final int toCentiseconds(long frames) {
        double d = (frames * 100.0d) / this.fps;
        if (!Double.isNaN(d)) {
            if (d > 2.147483647E9d) {
                return Integer.MAX_VALUE;
            }
            return d < -2.147483648E9d ? Integer.MIN_VALUE : (int) Math.round(d);
        }
        ArgumentErrors.fail("Cannot round NaN value.");
        return 0;
    }

    /**
     * Writes the low 16 bits of i, low byte first, as the GIF format requires; any higher bits are
     * dropped.
     */
    public final void writeShort(int i) {
        try {
            OutputStream outputStream = this.out;
            outputStream.write(i & 255);
            outputStream.write((i >> 8) & 255);
        } catch (IOException e) {
            throw GifEncoder.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Appends one frame that is shown for the given number of frame units. The finished flag is
     * checked first, then the frame size, then frames >= 1; a failed check goes through
     * StateErrors or ArgumentErrors.
     */
    public final void writeFrame(FrameImage frame, int frames) throws IOException {
        frame.getClass();
        int[] pixels = frame.pixels;
        int frameHeight = frame.height;
        int frameWidth = frame.width;
        if (this.finished) {
            StateErrors.fail("GIF déjà terminé");
            return;
        }
        if (frameWidth != this.width || frameHeight != this.height) {
            ArgumentErrors.fail("Dimensions d'image inattendues");
            return;
        }
        if (frames < 1) {
            ArgumentErrors.fail("Failed requirement.");
            return;
        }
        // histogram over 15-bit colours, 5 bits per channel
        MediaExporter mediaExporter = this.colorCube;
        mediaExporter.getClass();
        long[] blueSums = (long[]) mediaExporter.quaternary;
        long[] greenSums = (long[]) mediaExporter.tertiary;
        long[] redSums = (long[]) mediaExporter.secondary;
        int[] counts = (int[]) mediaExporter.primary;
        // These arrays persist across frames, so they are cleared before the new counts are taken.
        Arrays.fill(counts, 0, counts.length, 0);
        Arrays.fill(redSums, 0, redSums.length, 0L);
        Arrays.fill(greenSums, 0, greenSums.length, 0L);
        Arrays.fill(blueSums, 0, blueSums.length, 0L);
        for (int pixel : pixels) {
            int red = (pixel >> 16) & 255;
            int green = (pixel >> 8) & 255;
            int blue = pixel & 255;
            // Example: pixel 0xFF8040 has red 255, green 128 and blue 64, so bucket = 31<<10 |
            // 16<<5 | 8 = 32264.
            int bucket = ((red >> 3) << 10) | ((green >> 3) << 5) | (blue >> 3);
            counts[bucket] = counts[bucket] + 1;
            redSums[bucket] = redSums[bucket] + red;
            greenSums[bucket] = greenSums[bucket] + green;
            blueSums[bucket] = blueSums[bucket] + blue;
        }
        // Two passes: the first finds how large buckets must be, and the second fills it with the
        // non-empty bucket indices in ascending order.
        int usedBuckets = 0;
        for (int bucket = 0; bucket < 32768; bucket++) {
            if (counts[bucket] > 0) {
                usedBuckets++;
            }
        }
        int[] buckets = new int[usedBuckets];
        int filled = 0;
        for (int bucket = 0; bucket < 32768; bucket++) {
            if (counts[bucket] > 0) {
                buckets[filled] = bucket;
                filled++;
            }
        }
        int[] palette;
        // With 256 or fewer distinct buckets, each bucket becomes its own palette entry; median
        // cut runs only above that count.
        if (usedBuckets > 256) {
            // median cut: split the highest-priority box until there are 256 boxes
            ArrayList boxes = new ArrayList(256);
            // Every box refers to the same buckets array and to its own range from start to end
            // within it.
            boxes.add(new ColorBox(mediaExporter, buckets, 0, buckets.length));
            // The loop also stops early once no box has two or more colours left to split.
            while (boxes.size() < 256) {
                ArrayList splittable = new ArrayList();
                for (Object obj : boxes) {
                    ColorBox candidateBox = (ColorBox) obj;
                    if (candidateBox.end - candidateBox.start >= 2) {
                        splittable.add(obj);
                    }
                }
                Iterator it = splittable.iterator();
                // Picks the splittable box with the highest priority; on a tie the earlier box
                // wins because the comparison is strict.
                Object best = !it.hasNext() ? null : it.next();
                if (best != null) {
                    if (it.hasNext()) {
                        long bestPriority = ((ColorBox) best).priority();
                        do {
                            Object next = it.next();
                            long priority = ((ColorBox) next).priority();
                            if (bestPriority < priority) {
                                best = next;
                                bestPriority = priority;
                            }
                        } while (it.hasNext());
                    }
                }
                ColorBox box = (ColorBox) best;
                if (box == null) {
                    break;
                }
                int start = box.start;
                int[] boxColors = box.colors;
                // The chosen box is replaced by its two halves, added at the end of the list, so
                // palette order follows the order of the splits.
                boxes.remove(box);
                MediaExporter histogram = box.histogram;
                int axis = box.longestAxis();
                // counting sort of the box's colours along its longest axis
                int[] offsets = new int[33];
                int end = box.end;
                for (int index = start; index < end; index++) {
                    int color = boxColors[index];
                    offsets[(axis != 0 ? axis != 1 ? color & 31 : (color >> 5) & 31 : (color >> 10) & 31) + 1]++;
                }
                for (int index = 1; index < 33; index++) {
                    offsets[index] = offsets[index] + offsets[index - 1];
                }
                int[] sorted = new int[end - start];
                for (int index = start; index < end; index++) {
                    int color = boxColors[index];
                    // Axis 0 takes the red bits, axis 1 the green bits and any other value the
                    // blue bits of the 15-bit colour.
                    int component = axis != 0 ? axis != 1 ? color & 31 : (color >> 5) & 31 : (color >> 10) & 31;
                    sorted[offsets[component]++] = color;
                }
                ArrayUtil.copyInto(start, 0, 12, sorted, boxColors);
                // split where half of the box's pixels lie on each side
                long half = box.pixelCount / 2;
                // Both halves stay non-empty: the scan always puts at least the first colour in
                // the lower half and stops before the last colour, which always goes to the upper
                // half.
                int splitAt = start + 1;
                int last = end - 1;
                long accumulated = 0;
                int index = start;
                while (true) {
                    if (index >= last) {
                        index = splitAt;
                        break;
                    }
                    // Counts come from the histogram, so the split balances pixels rather than
                    // distinct colours. Example: colours with 1, 1, 10 and 1 pixels and a
                    // pixelCount of 13 give half = 6; the sum reaches 12 at the third colour, so
                    // the lower box gets three colours and the upper box one.
                    accumulated += ((int[]) histogram.primary)[boxColors[index]];
                    index++;
                    splitAt = index;
                    if (accumulated >= half) {
                        break;
                    }
                }
                ColorBox lower = new ColorBox(histogram, boxColors, start, index);
                ColorBox upper = new ColorBox(histogram, boxColors, index, end);
                boxes.add(lower);
                boxes.add(upper);
            }
            palette = new int[boxes.size()];
            for (int index = 0; index < boxes.size(); index++) {
                // Each palette entry comes from averageColor over the box's range of the shared
                // buckets array.
                palette[index] = mediaExporter.averageColor(((ColorBox) boxes.get(index)).start, ((ColorBox) boxes.get(index)).end, buckets);
            }
        } else {
            palette = new int[usedBuckets];
            for (int index = 0; index < usedBuckets; index++) {
                palette[index] = mediaExporter.averageColor(index, index + 1, buckets);
            }
        }
        this.colorMapper.getClass();
        // A new lookup is made for each frame because its cache maps buckets to indices in this
        // frame's palette.
        PaletteLookup lookup = new PaletteLookup(palette);
        int length = pixels.length;
        byte[] indices = new byte[length];
        // serpentine Floyd-Steinberg dithering, errors kept in sixteenths
        int errorRowSize = (frameWidth + 2) * 3;
        int[] currentErrors = new int[errorRowSize];
        int[] nextErrors = new int[errorRowSize];
        int row = 0;
        while (row < frameHeight) {
            // Even rows run left to right and odd rows right to left, so "ahead" and "behind" swap
            // with the direction.
            boolean forward = row % 2 == 0;
            int step = forward ? 1 : -1;
            int x = forward ? 0 : frameWidth - 1;
            for (int count = 0; count < frameWidth; count++) {
                int pixelIndex = (row * frameWidth) + x;
                int pixel = pixels[pixelIndex];
                int errorIndex = (x + 1) * 3;
                // Error is stored multiplied by 16 and divided here, truncating toward zero; the
                // channel is then clamped to 0..255.
                int red = (currentErrors[errorIndex] / 16) + ((pixel >> 16) & 255);
                if (red < 0) {
                    red = 0;
                } else if (red > 255) {
                    red = 255;
                }
                int green = (currentErrors[errorIndex + 1] / 16) + ((pixel >> 8) & 255);
                if (green < 0) {
                    green = 0;
                } else if (green > 255) {
                    green = 255;
                }
                int blue = (pixel & 255) + (currentErrors[errorIndex + 2] / 16);
                if (blue < 0) {
                    blue = 0;
                } else if (blue > 255) {
                    blue = 255;
                }
                int[] colors = (int[]) lookup.colors;
                int key = ((red >> 3) << 10) | ((green >> 3) << 5) | (blue >> 3);
                int[] cache = (int[]) lookup.cache;
                // A negative cache entry marks a bucket whose nearest palette colour has not yet
                // been searched in this frame.
                int paletteIndex = cache[key];
                if (paletteIndex < 0) {
                    // nearest colour to the bucket's centre, weighted 3:4:2 for red, green, blue
                    int centreRed = (red & 248) | 4;
                    int centreGreen = (green & 248) | 4;
                    int centreBlue = (blue & 248) | 4;
                    int colorCount = colors.length;
                    int bestDistance = Integer.MAX_VALUE;
                    paletteIndex = 0;
                    for (int candidate = 0; candidate < colorCount; candidate++) {
                        int color = colors[candidate];
                        int deltaRed = centreRed - ((color >> 16) & 255);
                        int deltaGreen = centreGreen - ((color >> 8) & 255);
                        int deltaBlue = centreBlue - (color & 255);
                        int distance = deltaBlue * 2 * deltaBlue + (deltaGreen * 4 * deltaGreen + deltaRed * 3 * deltaRed);
                        // The strict comparison keeps the lowest index among colours at the same
                        // distance.
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            paletteIndex = candidate;
                        }
                    }
                    cache[key] = paletteIndex;
                }
                // Palette indices are below 256, so they fit in a byte and are read back later
                // with & 255.
                indices[pixelIndex] = (byte) paletteIndex;
                int chosen = palette[paletteIndex];
                int errorRed = red - ((chosen >> 16) & 255);
                int errorGreen = green - ((chosen >> 8) & 255);
                // Error spreads with weight 7 to the pixel ahead on this row, and with weights 3
                // behind, 5 below and 1 ahead on the next row; the weights total 16, the same
                // scale used when the error is read.
                int offset = step * 3;
                int aheadIndex = errorIndex + offset;
                int behindIndex = errorIndex - offset;
                int errorBlue = blue - (chosen & 255);
                for (int channel = 0; channel < 3; channel++) {
                    int error = channel != 0 ? channel != 1 ? errorBlue : errorGreen : errorRed;
                    currentErrors[aheadIndex + channel] = (error * 7) + currentErrors[aheadIndex + channel];
                    nextErrors[behindIndex + channel] = (error * 3) + nextErrors[behindIndex + channel];
                    nextErrors[errorIndex + channel] = (error * 5) + nextErrors[errorIndex + channel];
                    nextErrors[aheadIndex + channel] += error;
                }
                x += step;
            }
            // The buffer of the finished row is zeroed and becomes the next row's target, while
            // the filled next buffer becomes current.
            Arrays.fill(currentErrors, 0, currentErrors.length, 0);
            row++;
            int[] swap = currentErrors;
            currentErrors = nextErrors;
            nextErrors = swap;
        }
        // The delay is the difference of rounded running times. At 30 fps, single frames give 3, 4
        // and 3 centiseconds (0 to 3, 3 to 7, 7 to 10), so the total stays exact. The clamp keeps
        // each delay between 2 and 65535.
        int start = toCentiseconds(this.elapsed);
        this.elapsed += frames;
        int end = toCentiseconds(this.elapsed);
        int delay = MathUtil.clamp(end - start, 2, 65535);
        BufferedOutputStream outputStream = this.out;
        // Graphic control extension: introducer, label and block size 4, then a packed byte that
        // selects disposal method 1 with no transparency, the delay, a transparent index of 0 and
        // the terminator.
        outputStream.write(new byte[]{33, -7, 4});
        outputStream.write(4);
        writeShort(delay);
        outputStream.write(0);
        outputStream.write(0);
        // Finds the smallest bits of at least 1 for which 2^bits is not below the palette size;
        // 200 colours give 8 bits and 256 slots, and a single colour gives 1 bit and 2 slots.
        int bits = 1;
        while (true) {
            int tableSize = 1 << bits;
            if (tableSize >= palette.length) {
                // Image descriptor placed at 0,0 with the full frame size; its packed byte sets
                // the local colour table flag and stores bits - 1 as the table size.
                outputStream.write(44);
                writeShort(0);
                writeShort(0);
                writeShort(frameWidth);
                writeShort(frameHeight);
                outputStream.write((bits - 1) | 128);
                // The table has tableSize entries, and the slots past the palette stay zero.
                byte[] colorTable = new byte[tableSize * 3];
                int paletteLength = palette.length;
                int entry = 0;
                for (int index = 0; index < paletteLength; index++) {
                    int color = palette[index];
                    int tableOffset = entry * 3;
                    colorTable[tableOffset] = (byte) (color >> 16);
                    colorTable[tableOffset + 1] = (byte) (color >> 8);
                    colorTable[tableOffset + 2] = (byte) color;
                    entry++;
                }
                outputStream.write(colorTable);
                // GIF LZW needs a minimum code size of at least 2, so palettes that need only 1
                // bit still use 2.
                int codeSize = Math.max(2, bits);
                LzwCodeTable table = this.lzwTable;
                int[] codes = (int[]) table.codes;
                int[] stamps = (int[]) table.stamps;
                int[] keys = (int[]) table.keys;
                if (2 <= codeSize && codeSize < 9) {
                    // LZW compression with an open-addressing hash table of 8192 slots
                    outputStream.write(codeSize);
                    GifBlockWriter writer = new GifBlockWriter(outputStream);
                    // Codes below clearCode are palette indices; clearCode and endCode come next,
                    // new strings start at clearCode + 2, and codes begin one bit wider than
                    // codeSize.
                    int clearCode = 1 << codeSize;
                    int endCode = clearCode + 1;
                    IntBox currentBits = new IntBox();
                    currentBits.value = codeSize + 1;
                    IntBox nextCode = new IntBox();
                    nextCode.value = clearCode + 2;
                    // Advancing the generation makes every slot left from an earlier frame or
                    // table count as empty.
                    table.generation++;
                    LzwCodeTable.emit(writer, currentBits, nextCode, clearCode);
                    // A frame with no pixels produces only the clear code and the end code.
                    if (length == 0) {
                        LzwCodeTable.emit(writer, currentBits, nextCode, endCode);
                        writer.finish();
                        return;
                    }
                    int prefix = indices[0] & 255;
                    for (int index = 1; index < length; index++) {
                        int symbol = indices[index] & 255;
                        // The key packs the current string's code and the next index into one int,
                        // plus one.
                        int key = ((prefix << 8) | symbol) + 1;
                        // Multiplicative hash: the unsigned shift keeps the top 13 bits, giving a
                        // slot from 0 to 8191, and collisions probe forward with wrap-around. At
                        // most 4096 - (clearCode + 2) entries exist per generation, fewer than
                        // 8192 slots, so probing always reaches a free slot.
                        int slot = ((-1640531535) * key) >>> 19;
                        int stamp;
                        int generation;
                        while (true) {
                            stamp = stamps[slot];
                            generation = table.generation;
                            // A slot stamped with an older generation counts as empty.
                            if (stamp != generation || keys[slot] == key) {
                                break;
                            }
                            slot = (slot + 1) & 8191;
                        }
                        if (stamp == generation && keys[slot] == key) {
                            // The extended string is already in the table, so it becomes the new
                            // prefix and nothing is written.
                            prefix = codes[slot];
                        } else {
                            LzwCodeTable.emit(writer, currentBits, nextCode, prefix);
                            int code = nextCode.value;
                            // Codes stop at 4095, the 12-bit limit of GIF; when they run out, a
                            // clear code is sent, the new string is not stored, and the table
                            // restarts from the base code width and first free code.
                            if (code < 4096) {
                                keys[slot] = key;
                                codes[slot] = code;
                                stamps[slot] = table.generation;
                                nextCode.value = code + 1;
                            } else {
                                LzwCodeTable.emit(writer, currentBits, nextCode, clearCode);
                                table.generation++;
                                currentBits.value = codeSize + 1;
                                nextCode.value = clearCode + 2;
                            }
                            prefix = symbol;
                        }
                    }
                    // The last pending string is written, then the end code, and only then is
                    // finish called on the writer.
                    LzwCodeTable.emit(writer, currentBits, nextCode, prefix);
                    LzwCodeTable.emit(writer, currentBits, nextCode, endCode);
                    writer.finish();
                    return;
                }
                ArgumentErrors.fail("Failed requirement.");
                return;
            }
            bits++;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked, so the original exception is thrown
        // unchanged; the declared return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
