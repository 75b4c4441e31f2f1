/*
 * Maps a resource id to a bank and an index, loads that bank's table of entry sizes and flags plus
 * its packed payload, and serves entries as images, byte arrays or streams. Every public accessor
 * calls selectBank first. The tables and currentBank are then shared by later calls until another
 * bank is chosen. With the payload in memory, an entry is found by summing the sizes before it;
 * otherwise each entry is read from its own part file.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images, streams and raw bytes from packed resource banks ("/RP&lt;n&gt;.rp").
 * The bank is selected by the bits above the low 10 bits of a resource id.
 */

public class ResourceBank 
{
	/**
	 * -1 means no bank is loaded; the field is static, so all instances share which bank the
	 * instance tables belong to.
	 */
	protected static int currentBank = -1;
	protected int[] sizes;
	protected byte[] memoryData;
	protected byte[] flags;
	protected boolean inMemory;
	protected boolean hasExtraData;
	private static StringBuffer filename = new StringBuffer(8);

	public Image readImage(int resId, byte[] palBuf) 
	{
		selectBank(resId);
		// The low 10 bits are the index within the bank (0 to 1023): id 3077 is bank 3, index 5.
		resId &= 0x03FF;	
		byte[] data = getData(resId);
		int offset = getOffset(resId);

		// The payload is passed through swapPayload before decoding and again with the same
		// arguments afterwards.
		ResourceLoader.swapPayload(data, offset, palBuf);
		Image image = ResourceLoader.createImage(data, offset, this.sizes[resId]);
		ResourceLoader.swapPayload(data, offset, palBuf);		
		return image;
	}

	public byte[] readBytes(int resId) {
		selectBank(resId);
		resId &= 0x03FF;
		byte[] bytes = new byte[this.sizes[resId]];

		if (this.inMemory) {
			System.arraycopy(this.memoryData, getOffset(resId), bytes, 0,
					bytes.length);
		} else {
			readFromFile(resId, bytes);
		}
		return bytes;
	}

	protected void readFromFile(int resId, byte[] buffer) {
		// The part file path is "/RP", then the bank number, then "part" and the entry index, then
		// ".rp".
		DataInputStream in = openResource(getPath(currentBank, resId));
		try {
			in.readFully(buffer, 0, buffer.length);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		} finally {
			try {
				in.close();
			} catch (Exception exception) {
			}
		}
	}

	public DataInputStream openStream(int resId) {
		selectBank(resId);
		resId &= 0x03FF;
		return ResourceLoader.openInputStream(getData(resId), getOffset(resId),
				this.sizes[resId]);
	}

	public int getOffset(int resId) {
		selectBank(resId);
		int offset = 0;
		resId &= 0x03FF;
		if (this.inMemory) {
			// With sizes {100, 50, 30}, index 2 starts at 150; in file mode getData returns only
			// the entry, so it starts at 0.
			while (--resId >= 0) {
				offset += this.sizes[resId];
			}
			return offset;
		}
		return offset;
	}

	public byte getFlag(int resId) {
		selectBank(resId);
		return this.flags[resId & 0x03FF];
	}

	public int getSize(int resId) {
		selectBank(resId);
		return this.sizes[resId & 0x03FF];
	}

	public byte[] getData(int resId) {
		selectBank(resId);
		// In memory mode this is the whole bank buffer, read at getOffset; otherwise it is a new
		// array holding only this entry.
		return this.inMemory ? this.memoryData : readBytes(resId);
	}

	public void selectBank(int resId) {
		int bank = resId >> 10;
		// Bank 0 keeps whatever bank is loaded, so an id below 1024 uses the current tables.
		if (bank == 0 || bank == currentBank) {
			return;
		}
		reset();
		if (bank > 0) {
			try {
				DataInputStream in = openBank(bank);
				if (in != null) {
					readIndex(in);
					in.close();
				}
			} catch (Exception exception) {
			}
			// Recorded even when opening or parsing threw, so a repeat request for the same bank
			// returns early.
			currentBank = bank;
		}
	}

	void onReset() {
	}

	public boolean readIndex(DataInputStream in) {
		reset();
		currentBank = 0;
		try {
			int i = 0;
			// entry sizes are stored in 2 or 4 bytes, big-endian
			int off = 1 + (in.read() & 1) << 1;
			// Addition binds tighter than the shift, so the width is (1 + bit) << 1: a low bit of
			// 0 gives 2 and 1 gives 4. A 16-bit unsigned count follows.
			int count = in.readChar();
			byte[] buf = new byte[off * count];

			in.readFully(buf);
			this.sizes = new int[count];
			int size = 0;

			for (int r = 0; r < count; r++) {
				for (int k = off - 1; k >= 0; k--) {
					// Bytes are combined high first: with width 2, bytes 0x01 and 0x2C give 300.
					this.sizes[r] |= (0x00FF & buf[i++]) << (k << 3);
				}
				size += this.sizes[r];
			}
			this.flags = new byte[count];

			in.readFully(this.flags);
			// openBank sets this flag, so a bank loaded through selectBank always reads an int
			// length and then the whole payload.
			if (this.hasExtraData) {
				this.memoryData = new byte[in.readInt()];
				in.readFully(this.memoryData);
			}
		} catch (Exception exception) {
			// Any read failure clears the tables and reports false.
			reset();
			return false;
		}
		return true;
	}

	public void reset() {
		this.sizes = null;
		this.flags = null;
		this.memoryData = null;
		currentBank = -1;
		onReset();
	}

	public DataInputStream openResource(String path) {
		InputStream in = getClass().getResourceAsStream(path);
		return in != null ? new DataInputStream(in) : null;
	}

	public DataInputStream openBank(int bank) {
		this.hasExtraData = this.inMemory = true;
		return openResource(getPath(bank, -1));
	}

	protected String getPath(int bank, int part) {
		return buildPath(bank, part, null);
	}

	protected String buildPath(int bank, int part, String extension) {
		// filename is one static buffer reused by every call; only the returned String outlives
		// it.
		filename.setLength(0);
		filename.append('/');
		filename.append("RP");
		DataStream.appendNumber(filename, bank);
		if (part != -1) {
			filename.append("part");
			DataStream.appendNumber(filename, part);
		}
		filename.append('.');
		if (extension == null) {
			extension = "rp";
		}
		filename.append(extension);
		return filename.toString();
	}
}
