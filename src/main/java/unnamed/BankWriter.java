/*
 * Build step, not part of the game: writes the resource banks /RP<n>.rp in ResourceBank's
 * format from the plain description in src/main/banks (banks.txt and the strings-*.txt files).
 * Art is flat rectangles, sounds are short tones. Run by the build with the description folder
 * and the class output folder as arguments.
 *
 * banks.txt, one item a line, '#' starts a comment:
 *   set GROUP FRAMESET COLOR        a group and the frame set drawn from it
 *   like FRAMESET                   copies the frames and animations of an earlier set, its
 *                                   own colour becoming this set's
 *   frame N[-M] X Y W H [COLOR[,COLOR...]] [| BX BY BW BH | ...]
 *                                   frames N to M: a rectangle at (X, Y) from the draw point,
 *                                   then its boxes; a colour list is taken in turn
 *   anim N[-M[:STEP]] LOOPS F[@DX,DY][/MS] ...
 *                                   animations N to M (every STEP-th; LOOPS -1 for ever), each
 *                                   frame F held MS ms at offset (DX, DY) from the first, the
 *                                   sprite moving with it; F+ shows frame N + F
 *   template GROUP COLOR[,COLOR...] X Y W H
 *                                   a group of one record per colour, drawn at an offset
 *   strings ID FILE [LANGUAGE]      a language bank: the lines of FILE are strings 0, 1, ...;
 *                                   lines "ID text" of LANGUAGE replace some of them
 *   sound ID MS HZ                  a tone (HZ 0 for silence)
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class BankWriter {
    /**
     * Every finished entry keyed by its full id: the bank file is id >> 10 and the index within it
     * is id & 0x3FF, so id 2053 is index 5 of bank 2; write later splits the map into files.
     */
    private final TreeMap<Integer, byte[]> entries = new TreeMap<Integer, byte[]>();
    private final File dir;
    /**
     * The set now being described; frame, anim and like lines add to it until the next set,
     * template, strings or sound line, or the end of the file, closes it through finishSet.
     */
    private SetSpec set;
    /**
     * Closed sets by frame set id; like copies only from these, so the source set must come
     * earlier in the file.
     */
    private final TreeMap<Integer, SetSpec> sets = new TreeMap<Integer, SetSpec>();
    private int line;

    /**
     * frames maps a frame number to {x, y, width, height, colour}, boxes maps it to its {x, y,
     * width, height} list, and anims maps an animation number to its loop count followed by four
     * ints (frame, dx, dy, ms) for each shown frame.
     */
    private static class SetSpec {
        int group, frameSet, color;
        TreeMap<Integer, int[]> frames = new TreeMap<Integer, int[]>();
        TreeMap<Integer, int[][]> boxes = new TreeMap<Integer, int[][]>();
        TreeMap<Integer, int[]> anims = new TreeMap<Integer, int[]>();
    }

    BankWriter(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        BankWriter writer = new BankWriter(new File(args[0]));
        writer.read("banks.txt");
        writer.write(new File(args[1]));
    }

    /**
     * Text from '#' on is dropped before splitting at whitespace; a blank or comment-only line
     * leaves one empty word and is skipped. Any RuntimeException from parse, such as a bad number
     * or a missing word, is rethrown as an IOException naming the file and line.
     */
    void read(String name) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, name)), "UTF-8"));
        String text;
        line = 0;
        while ((text = in.readLine()) != null) {
            line++;
            int hash = text.indexOf('#');
            // The trim is needed because splitting text with leading whitespace gives an empty
            // first word, which would be read as a blank line.
            String[] w = (hash < 0 ? text : text.substring(0, hash)).trim().split("\\s+");
            if (w[0].length() == 0) {
                continue;
            }
            try {
                parse(w);
            } catch (RuntimeException e) {
                throw new IOException(name + ":" + line + ": " + e, e);
            }
        }
        in.close();
        // Closes the last open set so that its entries are written too.
        finishSet();
    }

    /**
     * Dispatches on the first word. Only set, template, strings and sound close an open set;
     * frame, anim and like add to it, so they need a set line before them.
     */
    private void parse(String[] w) throws IOException {
        if (w[0].equals("set")) {
            finishSet();
            set = new SetSpec();
            set.group = num(w[1]);
            set.frameSet = num(w[2]);
            // Colours are plain hex without the 0x prefix that num takes.
            set.color = Integer.parseInt(w[3], 16);
        } else if (w[0].equals("like")) {
            SetSpec from = sets.get(num(w[1]));
            for (Integer f : from.frames.keySet()) {
                // The clone keeps the source set's frames unchanged. Only frames drawn in the
                // source set's own colour take this set's colour; other colours are kept.
                int[] fr = from.frames.get(f).clone();
                if (fr[4] == from.color) {
                    fr[4] = set.color;
                }
                set.frames.put(f, fr);
            }
            // Box arrays and animation step arrays are shared with the source set; later frame or
            // anim lines here replace map entries and do not change the shared arrays.
            set.boxes.putAll(from.boxes);
            set.anims.putAll(from.anims);
        } else if (w[0].equals("frame")) {
            int[] range = range(w[1]);
            // A colour list is taken only when a seventh word exists and is not "|". Otherwise the
            // set colour is turned back into hex text, so both cases go through the same parse
            // below.
            String[] colors = w.length > 6 && !w[6].equals("|") ? w[6].split(",") : new String[] {Integer.toHexString(set.color)};
            List<int[]> boxes = new ArrayList<int[]>();
            // Each "|" is followed by four box numbers; i += 4 together with the loop's i++ skips
            // past them. A colour word at index 6 matches nothing and is passed over.
            for (int i = 6; i < w.length; i++) {
                if (w[i].equals("|")) {
                    boxes.add(new int[] {num(w[i + 1]), num(w[i + 2]), num(w[i + 3]), num(w[i + 4])});
                    i += 4;
                }
            }
            for (int f = range[0]; f <= range[1]; f++) {
                // Colours cycle from the start of the range: for "frame 4-7 ... a,b", (4-4)%2=0
                // and (5-4)%2=1, so frames 4 and 6 get a and frames 5 and 7 get b.
                int color = Integer.parseInt(colors[(f - range[0]) % colors.length], 16);
                set.frames.put(f, new int[] {num(w[2]), num(w[3]), num(w[4]), num(w[5]), color});
                // Every frame in the range gets the same box array.
                set.boxes.put(f, boxes.toArray(new int[0][]));
            }
        } else if (w[0].equals("anim")) {
            // For "anim 0-6:2 ..." the step is 2 and the range is 0 to 6, so animations 0, 2, 4
            // and 6 are written; without ':' every animation in the range is written.
            int step = w[1].indexOf(':') < 0 ? 1 : num(w[1].substring(w[1].indexOf(':') + 1));
            int[] range = range(w[1].indexOf(':') < 0 ? w[1] : w[1].substring(0, w[1].indexOf(':')));
            for (int a = range[0]; a <= range[1]; a += step) {
                // One slot for the loop count, then four for each frame word after the first three
                // words.
                int[] steps = new int[1 + (w.length - 3) * 4];
                steps[0] = num(w[2]);
                for (int i = 3; i < w.length; i++) {
                    String s = w[i];
                    int ms = 100, dx = 0, dy = 0;
                    // The '/' part is removed before the '@' part is read, so "3@2,-1/80" gives ms
                    // 80, dx 2, dy -1 and frame 3.
                    if (s.indexOf('/') >= 0) {
                        ms = num(s.substring(s.indexOf('/') + 1));
                        s = s.substring(0, s.indexOf('/'));
                    }
                    if (s.indexOf('@') >= 0) {
                        String[] d = s.substring(s.indexOf('@') + 1).split(",");
                        dx = num(d[0]);
                        dy = num(d[1]);
                        s = s.substring(0, s.indexOf('@'));
                    }
                    // For "2+" inside animation 5, frame 5 + 2 = 7 is shown.
                    int frame = s.endsWith("+") ? a + num(s.substring(0, s.length() - 1)) : num(s);
                    int k = 1 + (i - 3) * 4;
                    steps[k] = frame;
                    steps[k + 1] = dx;
                    steps[k + 2] = dy;
                    steps[k + 3] = ms;
                }
                set.anims.put(a, steps);
            }
        } else if (w[0].equals("template")) {
            // Every record is the same rectangle, and record i is cut from colour band i of an
            // image one band wide per colour.
            finishSet();
            String[] colors = w[2].split(",");
            int[] palette = new int[colors.length];
            int[][] rects = new int[colors.length][];
            int[] band = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                palette[i] = Integer.parseInt(colors[i], 16);
                rects[i] = new int[] {num(w[3]), num(w[4]), num(w[5]), num(w[6])};
                band[i] = i;
            }
            // The image gets a free index in the group's bank, searched before either entry is
            // stored.
            int image = freeImageId(num(w[1]));
            entries.put(image, png(palette, rects[0][2], rects[0][3]));
            entries.put(num(w[1]), group(image, rects, band, rects[0][2]));
        } else if (w[0].equals("strings")) {
            finishSet();
            entries.put(num(w[1]), strings(w[2], w.length > 3 ? w[3] : null));
        } else if (w[0].equals("sound")) {
            finishSet();
            entries.put(num(w[1]), wav(num(w[2]), num(w[3])));
        } else {
            throw new IllegalArgumentException("unknown item " + w[0]);
        }
    }

    private static int num(String s) {
        return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    /**
     * The dash is searched from index 1 so a leading minus is kept as a sign: "3-5" gives {3, 5},
     * "7" gives {7, 7} and "-1" gives {-1, -1}.
     */
    private static int[] range(String s) {
        int dash = s.indexOf('-', 1);
        return dash < 0 ? new int[] {num(s), num(s)} : new int[] {num(s.substring(0, dash)), num(s.substring(dash + 1))};
    }

    /** An unused index of the same bank for a set's image, counted down from the top. */
    private int freeImageId(int near) {
        // This is the highest index of near's bank: near 2053 gives 2048 | 1023 = 3071, and the
        // loop then counts down past taken ids.
        int id = (near & ~0x3FF) | 0x3FF;
        while (entries.containsKey(id)) {
            id--;
        }
        // The id is reserved with an empty entry so that a second call finds it taken before the
        // image bytes replace it.
        entries.put(id, new byte[0]);
        return id;
    }

    /**
     * Frames must be numbered from 0 to the highest frame without gaps. Each distinct colour, in
     * order of first use, becomes one band maxW wide; every frame is cut from the top-left of its
     * colour's band at its own size.
     */
    private void finishSet() throws IOException {
        if (set == null) {
            return;
        }
        int count = set.frames.isEmpty() ? 0 : set.frames.lastKey() + 1;
        List<Integer> colors = new ArrayList<Integer>();
        // Starting at 1 keeps each band at least one pixel wide and high even when every frame has
        // zero size.
        int maxW = 1, maxH = 1;
        int[][] rects = new int[count][];
        int[] band = new int[count];
        for (int f = 0; f < count; f++) {
            int[] fr = set.frames.get(f);
            if (fr == null) {
                throw new IllegalArgumentException("set " + set.frameSet + " has no frame " + f);
            }
            rects[f] = fr;
            maxW = Math.max(maxW, fr[2]);
            maxH = Math.max(maxH, fr[3]);
            if (!colors.contains(fr[4])) {
                colors.add(fr[4]);
            }
            // Frames coloured A, B, A get bands 0, 1, 0.
            band[f] = colors.indexOf(fr[4]);
        }
        int[] palette = new int[colors.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = colors.get(i);
        }
        int image = freeImageId(set.group);
        entries.put(image, png(palette, maxW, maxH));
        // The group stores the image's index, so the image id must be known first; the entries at
        // the group id and the frame set id replace any earlier entries at those ids.
        entries.put(set.group, group(image, rects, band, maxW));
        entries.put(set.frameSet, frameSet(set, count));
        sets.put(set.frameSet, set);
        set = null;
    }

    /** Group records in ResourceLoader.parseGroup's layout, every field two bytes wide. */
    private static byte[] group(int image, int[][] rects, int[] band, int bandWidth) throws IOException {
        int n = rects.length;
        int[][] fields = new int[10][n];
        for (int i = 0; i < n; i++) {
            int[] r = rects[i];
            int[] v = {r[0], r[1], band[i] * bandWidth, 0, r[2], r[3], r[0], r[1], r[2], r[3]};
            for (int k = 0; k < 10; k++) {
                fields[k][i] = v[k];
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Only the index within the bank is written, in the low 10 bits.
        out.writeChar(image & 0x3FF);
        out.writeByte(0);
        // The length counts the two 2-byte words that follow plus 10 fields of 2 bytes for each of
        // the n records; 3 records give 4 + 60 = 64.
        out.writeShort(4 + 10 * 2 * n);
        out.writeChar(0);
        out.writeChar(n);
        for (int k = 0; k < 10; k++) {
            for (int i = 0; i < n; i++) {
                out.writeShort(fields[k][i]);
            }
        }
        return bytes.toByteArray();
    }

    /** A frame set record in FrameSet's layout: one part per frame, record f of the group. */
    private static byte[] frameSet(SetSpec s, int count) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        for (int f = 0; f < count; f++) {
            int[] r = s.frames.get(f);
            for (int i = 0; i < 4; i++) {
                out.writeShort(r[i]);
            }
            // Part count 1, then the part's record index, dx, dy and flip byte.
            out.writeByte(1);
            out.writeShort(f);
            out.writeShort(0);
            out.writeShort(0);
            out.writeByte(0);
            int[][] boxes = s.boxes.get(f);
            out.writeByte(boxes.length);
            for (int[] b : boxes) {
                for (int i = 0; i < 4; i++) {
                    out.writeShort(b[i]);
                }
            }
        }
        int anims = s.anims.isEmpty() ? 0 : s.anims.lastKey() + 1;
        out.writeShort(anims);
        for (int a = 0; a < anims; a++) {
            int[] steps = s.anims.get(a);
            if (steps == null) {
                steps = new int[] {-1, a < count ? a : 0, 0, 0, 100};
            }
            // The loop count is written as one byte, so -1 becomes 0xFF, which FrameSet's signed
            // readByte turns back into -1.
            out.writeByte(steps[0]);
            // The frame count is the number of four-int groups after the loop slot.
            out.writeShort((steps.length - 1) / 4);
            for (int i = 1; i < steps.length; i++) {
                out.writeShort(steps[i]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Band b covers x from b*w to b*w + w - 1 and is filled with palette[b], with a one-pixel
     * border in the darker shade.
     */
    private static byte[] png(int[] palette, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w * palette.length, h, BufferedImage.TYPE_INT_RGB);
        for (int b = 0; b < palette.length; b++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
                    img.setRGB(b * w + x, y, edge ? darker(palette[b]) : palette[b]);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Each channel is scaled by 3/4 and rounded down, and bits above the red byte are dropped:
     * 0x808080 gives 0x606060.
     */
    private static int darker(int c) {
        return ((c >> 16 & 0xFF) * 3 / 4) << 16 | ((c >> 8 & 0xFF) * 3 / 4) << 8 | (c & 0xFF) * 3 / 4;
    }

    /**
     * Lines of the language file, "ID text" split at the first space, replace string ID of the
     * base file. The base file alone fixes the count, and an ID outside it throws, which read
     * reports at this strings line. The output is a short count, then each string in writeUTF
     * form.
     */
    private byte[] strings(String file, String language) throws IOException {
        List<String> lines = lines(file);
        if (language != null) {
            for (String text : lines(language)) {
                int space = text.indexOf(' ');
                lines.set(Integer.parseInt(text.substring(0, space)), text.substring(space + 1));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(lines.size());
        for (String s : lines) {
            out.writeUTF(s);
        }
        return bytes.toByteArray();
    }

    private List<String> lines(String file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, file)), "UTF-8"));
        List<String> lines = new ArrayList<String>();
        String text;
        while ((text = in.readLine()) != null) {
            // A literal backslash followed by n in the text becomes a line break.
            lines.add(text.replace("\\n", "\n"));
        }
        in.close();
        return lines;
    }

    /** 8 kHz, 8-bit mono PCM. */
    private static byte[] wav(int ms, int hz) throws IOException {
        // At 8000 samples a second, one ms is 8 one-byte samples.
        int n = 8 * ms;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV header fields are little-endian and DataOutputStream writes big-endian, hence every
        // reverseBytes. The RIFF size 36 + n counts "WAVE", the 24-byte fmt chunk, the 8-byte data
        // header and the samples.
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // PCM format 1, one channel, 8000 samples and 8000 bytes a second, 1 byte per sample
        // frame, 8 bits per sample.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        for (int i = 0; i < n; i++) {
            // 8-bit WAV samples are unsigned around 128, so the tone swings between 88 and 168; HZ
            // 0 gives all 128.
            out.writeByte(hz == 0 ? 128 : 128 + (int) (40 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        }
        return bytes.toByteArray();
    }

    /** One file per bank: width flag, count, sizes, flags, payload length, payload. */
    void write(File outDir) throws IOException {
        // Ids are grouped by bank in ascending order, since TreeMap iterates its keys sorted.
        TreeMap<Integer, List<Integer>> banks = new TreeMap<Integer, List<Integer>>();
        for (Integer id : entries.keySet()) {
            int bank = id >> 10;
            if (!banks.containsKey(bank)) {
                banks.put(bank, new ArrayList<Integer>());
            }
            banks.get(bank).add(id);
        }
        for (Integer bank : banks.keySet()) {
            // The last id in a bank's list is its highest, so the count runs to the highest used
            // index: ids 2048, 2053 and 3071 in bank 2 give 1024 entries.
            int count = (banks.get(bank).get(banks.get(bank).size() - 1) & 0x3FF) + 1;
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            int[] sizes = new int[count];
            for (int i = 0; i < count; i++) {
                byte[] data = entries.get(bank << 10 | i);
                if (data != null) {
                    // An index without an entry keeps size 0 and adds no payload bytes; the
                    // payload is the entries concatenated in index order.
                    sizes[i] = data.length;
                    payload.write(data);
                }
            }
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(outDir, "RP" + bank + ".rp")));
            out.writeByte(1);
            out.writeChar(count);
            for (int i = 0; i < count; i++) {
                out.writeInt(sizes[i]);
            }
            // One zero flag byte for each entry.
            out.write(new byte[count]);
            out.writeInt(payload.size());
            payload.writeTo(out);
            out.close();
        }
    }
}
