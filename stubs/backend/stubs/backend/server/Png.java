package stubs.backend.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Placeholder art for the backend stand-in: one solid-colour PNG, written without any image library. */
public final class Png {

    private static final int[] PALETTE = {0xd35454, 0xd3894f, 0xc9b64a, 0x7fbf4d, 0x4dbf7a, 0x4dbfbf,
            0x4d8fd3, 0x5a5ad3, 0x8f57d3, 0xc957c0, 0x9a9a9a, 0x6b8e9f};

    private Png() {
    }

    /** A colour (0xRRGGBB) told apart by name, mid-bright so text on it stays readable. */
    public static int colorFor(String name) {
        return PALETTE[(name.hashCode() & 0x7fffffff) % PALETTE.length];
    }

    /** A w x h RGB PNG filled with the colour. */
    public static byte[] solid(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) z.write(row);
        z.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
