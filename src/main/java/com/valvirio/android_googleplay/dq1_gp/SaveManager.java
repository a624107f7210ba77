/*
 * Keeps five 512-byte save slots in one 2561-byte buffer and mirrors the whole buffer into two
 * private files, dq1.dat and dq1_2.dat. One byte comes first, then slot n starts at n*512+1.
 * writeSlot reloads the buffer from disk, clears its slot, serialises GameContext state and player
 * fields into it, stamps a marker and checksum last, and rewrites both files. readSlot walks the
 * same layout back into memory, and readEntities continues where it stops. player must be assigned
 * before either is called.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveManager {

	/**
	 * Byte 0 lies before slot 0; slot n spans bytes n*512+1 to n*512+512.
	 */
	private ByteStream saveBuffer;
	public GameContext2 game;
	public PlayerStatus player;
	public int slot;
	public int slotOffset;
	public boolean loaded;
	public int stage;
	public float posX;
	public float posY;
	public int moveSpeed;
	public boolean dirty;
	
	/**
	 * Cleared only by initNewGame; writeSlot and readSlot use GameContext.l().o, p, q and r
	 * instead.
	 */
	public boolean[] storyFlags;
	public boolean[] chestFlags;
	public boolean[] encounterFlags;
	public boolean[] doorFlags;

	/**
	 * Needs player and all four flag arrays assigned beforehand, each array at least as long as
	 * its GameContext.l() counterpart, or the loops throw. A new game starts at stage 2, position
	 * (208, 240), move speed 3.
	 */
	public void initNewGame() {
		loaded = false;
		dirty = false;
		
		game.C.w = 4;
		game.n.d(50);
		game.n.e(50);
		
		game.C.x = 0;
		game.C.E = 0;
		game.C.F = 1;
		
		this.stage = 2;
		this.posX = 208;
		this.posY = 240;
		this.moveSpeed = 3;
		
		for (int i = 0; i < GameContext.l().o.length; i++) {
			storyFlags[i] = false;
		}
		for (int i = 0; i < GameContext.l().p.length; i++) {
			chestFlags[i] = false;
		}
		for (int i = 0; i < GameContext.l().q.length; i++) {
			encounterFlags[i] = false;
		}
		for (int i = 0; i < GameContext.l().r.length; i++) {
			doorFlags[i] = false;
		}
		
		player.b();
	}

	/**
	 * A file of exactly 2561 bytes is left as it is. Any other length, including 0 for a missing
	 * file, is replaced by 2561 zero bytes written in private mode (0). Such a file has no marker,
	 * so all its slots read as empty. Returns false only when writing throws.
	 */
	private static boolean createSaveFile(Context context, String fileName) {
		boolean result = true;
		File file = new File(context.getFilesDir(), fileName);
		if (file.length() != 2561) {
			FileOutputStream openFileOutput = null;
			try {
				openFileOutput = context.openFileOutput(fileName, 0);
				byte[] array = new byte[2561];
				openFileOutput.write(array);
				openFileOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			} finally {
				if (openFileOutput != null) {
					try {
						openFileOutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * player stays null until set from outside.
	 */
	public SaveManager(GameContext2 game) {
		this.saveBuffer = new ByteStream(2561);
		this.game = game;
		this.slot = 0;
		this.player = null;
	}

	/**
	 * Both files are always read. If neither has a slot starting with the marker, saveBuffer keeps
	 * its previous contents.
	 */
	public void loadSave() {
		ByteStream read0 = this.readSaveFile("dq1.dat");
		ByteStream read1 = this.readSaveFile("dq1_2.dat");
		if (read0 != null) {
			this.saveBuffer = read0;
		}
		else if (read1 != null) {
			this.saveBuffer = read1;
		}
	}

	/**
	 * Also makes sure both save files exist at full size before space is checked. The long casts
	 * keep the product from overflowing int: 4096-byte blocks times 1,000,000 free blocks is
	 * 4,096,000,000.
	 */
	static boolean hasEnoughStorage(Context context) {
		boolean result = false;
		boolean created0 = SaveManager.createSaveFile(context, "dq1.dat");
		boolean created1 = SaveManager.createSaveFile(context, "dq1_2.dat");
		if (created0 && created1) {
			File environmentDirectory = Environment.getDataDirectory();
			StatFs statFs = new StatFs(environmentDirectory.getAbsolutePath());
			int blockSize = statFs.getBlockSize();
			long availableBytes = (long)statFs.getAvailableBlocks() * (long)blockSize; 
			if ( availableBytes >= 10485760L ) // 10 MB
				result = true;
		}
		return result;
	}

	/**
	 * The same buffer goes to both files, so either can serve as loadSave's fallback; the position
	 * is reset to 0 before each write.
	 */
	public void writeFiles() {
		ByteStream save = this.saveBuffer;
		save.clearText();
		this.saveBuffer.setPosition(0);
		FileIo.writeFile("dq1.dat", 0, this.saveBuffer);
		this.saveBuffer.clearText();
		this.saveBuffer.setPosition(0);
		FileIo.writeFile("dq1_2.dat", 0, this.saveBuffer);
	}

	public void writeSlot() {
		// Reloading first keeps the other slots as they are on disk, so only this slot's bytes
		// change.
		this.loadSave();
		this.clearSlot(this.slot);
		// Writing any of slots 0 to 3 also wipes slot 4.
		if ( this.slot <= 3 ) {
			this.clearSlot(4);
		}
		// Slots 0 to 2 record their number in GameContext.l().x. Slots 3 and up take the stage,
		// position and speed from the live game. Lower slots store whatever these fields already
		// hold.
		if ( this.slot < 3 ) {
			GameContext.l().x = this.slot;
		}
		else {
			if ( this.game != null ) {
				this.stage = GameContext.g().b;
			    this.posX = GameContext.h().t;
		        this.posY = GameContext.h().u;
				this.moveSpeed = GameContext.h().z;
			}
		}
		int i = 0;
		this.saveBuffer.clearText();
		this.slotOffset = 4;
		// Header of ten bytes at slot offsets 4 to 13; for slot 3 it starts at 3*512+1+4 = 1541.
		// Its first byte, 1, is what readSlot checks before loading anything.
		this.saveBuffer.setPosition(this.slot * 512 + 1 + this.slotOffset);
		this.writeByte(this.saveBuffer, 1);
		this.writeByte(this.saveBuffer, GameContext.l().w);
		// Divided by 25 to fit a byte and multiplied back in readSlot, so 80 is saved as 3 and
		// restored as 75.
		this.writeByte(this.saveBuffer, GameContext.L().m() / 25);
		this.writeByte(this.saveBuffer, GameContext.L().p() / 25);
		this.writeByte(this.saveBuffer, this.stage);
		this.writeShort(this.saveBuffer, (int)this.posX);
		this.writeShort(this.saveBuffer, (int)this.posY);
		this.writeByte(this.saveBuffer, this.moveSpeed);
		this.slotOffset = 16;
		this.saveBuffer.setPosition(this.slot * 512 + 1 + this.slotOffset);
		// Body at slot offset 16. readSlot expects this name field to take 40 bytes: a two-byte
		// length, then 38 bytes of text space.
		this.saveBuffer.writeString(this.player.label, 40);
		this.writeByte(this.saveBuffer, this.player.classIndex);
		this.writeByte(this.saveBuffer, this.player.level);
		this.writeShort(this.saveBuffer, this.player.hp);
		this.writeShort(this.saveBuffer, this.player.mp);
		this.writeInt(this.saveBuffer, this.player.exp);
		this.writeShort(this.saveBuffer, this.player.baseAttack);
		this.writeShort(this.saveBuffer, this.player.baseDefense);
		this.writeShort(this.saveBuffer, this.player.baseSpeed);
		this.writeShort(this.saveBuffer, this.player.maxHp);
		this.writeShort(this.saveBuffer, this.player.maxMp);
		this.writeShort(this.saveBuffer, this.player.attack);
		this.writeShort(this.saveBuffer, this.player.defense);
		this.writeShort(this.saveBuffer, this.player.turnCount);
		this.writeBool(this.saveBuffer, this.player.hasSpecialFlag);
		this.writeBool(this.saveBuffer, this.player.finished);
		for (i = 0; i < this.player.slots.length; ++i) {
			this.writeShort(this.saveBuffer, this.player.slots[i]);
		}
		this.writeByte(this.saveBuffer, this.player.code22Uses);
		this.writeByte(this.saveBuffer, this.player.code18Uses);
		this.writeByte(this.saveBuffer, this.player.hpGrowthIndex);
		this.writeByte(this.saveBuffer, this.player.mpGrowthIndex);
		this.writeByte(this.saveBuffer, this.player.attackGrowthIndex);
		this.writeByte(this.saveBuffer, this.player.defenseGrowthIndex);
		this.writeByte(this.saveBuffer, this.player.speedGrowthIndex);
		this.writeInt(this.saveBuffer, this.player.points);
		this.writeInt(this.saveBuffer, this.player.bonusPoints);
		for (i = 0; i < this.player.counters.length; ++i) {
			this.writeShort(this.saveBuffer, this.player.counters[i]);
		}
		this.writeShort(this.saveBuffer, (int)this.player.posX);
		this.writeShort(this.saveBuffer, (int)this.player.posY);
		this.writeShort(this.saveBuffer, this.player.bonusAttack);
		this.writeShort(this.saveBuffer, this.player.bonusDefense);
		this.writeShort(this.saveBuffer, this.player.bonusSpeed);
		// Flags are stored in fixed counts of 40, 40, 24 and 8 one-byte booleans, then bytes E and
		// F. readSlot reads the same counts in the same order.
		for (i = 0; i < 40; ++i) {
			this.writeBool(this.saveBuffer, GameContext.l().o[i] );
		}
		GameUtil.nextRandomInt();
		for (i = 0; i < 40; ++i) {
			this.writeBool(this.saveBuffer, GameContext.l().p[i] );
		}
		for (i = 0; i < 24; ++i) {
			this.writeBool(this.saveBuffer, GameContext.l().q[i] );
		}
		for (i = 0; i < 8; ++i) {
			this.writeBool(this.saveBuffer, GameContext.l().r[i] );
		}
		this.writeByte(this.saveBuffer, GameContext.l().E);
		this.writeByte(this.saveBuffer, GameContext.l().F);

		// Only slots 3 and up with a live game get these records. Each record is 5 bytes (X, Y,
		// facing), one per each of game.C.s[game.w.g].d entities.
		if ( this.slot >= 3 && this.game != null )
			for (i = 0; i < this.game.C.s[this.game.w.g].d; ++i) {
				this.writeShort(this.saveBuffer, this.game.y[i].posX );
				this.writeShort(this.saveBuffer, this.game.y[i].posY );
				this.writeByte(this.saveBuffer, this.game.y[i].facing );
			}
		// slot header: marker byte 56 followed by the checksum
		this.slotOffset = 0;
		this.saveBuffer.setPosition(this.slot * 512 + 1 + this.slotOffset);
		this.writeByte(this.saveBuffer, 56);
		// Written after the body because computeChecksum covers offsets 4 to 511. The marker and
		// checksum sit in offsets 0 to 2, outside that range, so writing them leaves the sum
		// unchanged. 56 is the character '8' that checkSlot tests.
		this.writeShort(this.saveBuffer, this.computeChecksum(this.slot));
		this.writeFiles();
	}

	/**
	 * A slot whose byte at offset 4 is not 1 (a cleared slot reads 0) changes no state. Otherwise
	 * the stream ends just after byte F.
	 */
	public void readSlot() {
		this.loadSave();
		if ( this.isSlotValid(this.slot) ) {
			this.saveBuffer.clearText();
			this.slotOffset = 4;
			this.saveBuffer.setPosition(this.slot * 512 + 1 + this.slotOffset);
			if ( this.saveBuffer.readByte() == 1 ) {
				GameContext.l().w = this.saveBuffer.readByte();
				GameContext.L().d(this.saveBuffer.readByte() * 25);
				GameContext.L().e(this.saveBuffer.readByte() * 25);
				GameContext.l().x = this.slot;
				this.stage = this.saveBuffer.readByte();
				this.posX = this.saveBuffer.readShort();
				this.posY = this.saveBuffer.readShort();
				this.moveSpeed = this.saveBuffer.readByte();
				// With GameContext.a_().j set, a coordinate that is not a multiple of 16 moves
				// back 8, e.g. x = 296 becomes 288. The exception is stage 1 or 34 at exactly
				// (296, 336), which becomes (304, 336) instead.
				if (GameContext.a_().j) {
					if (this.stage != 1 && this.stage != 34 || this.posX != 296 || this.posY != 336) {
						if ((int)this.posX % 16 != 0) {
							this.posX -= 8;
						}
						if ((int)this.posY % 16 != 0) {
							this.posY -= 8;
						}
					}
					else {
						this.posX += 8;
					}
				}
				this.slotOffset = 16;
				this.saveBuffer.setPosition(this.slot * 512 + 1 + this.slotOffset);
				// The text is decoded in place from the current position, and skip(38) passes the
				// rest of the 40-byte field, so classIndex sits at slot offset 56.
				short tmp = this.saveBuffer.readShort();
				this.player.label = GameUtil.newUtf8String(saveBuffer.getData(), saveBuffer.getPosition(), tmp);
				this.saveBuffer.skip(38);
				this.player.classIndex = this.saveBuffer.readByte();
				this.player.level = this.saveBuffer.readByte();
				this.player.hp = this.saveBuffer.readShort();
				this.player.mp = this.saveBuffer.readShort();
				this.player.exp = this.saveBuffer.readInt();
				this.player.baseAttack = this.saveBuffer.readShort();
				this.player.baseDefense = this.saveBuffer.readShort();
				this.player.baseSpeed = this.saveBuffer.readShort();
				this.player.maxHp = this.saveBuffer.readShort();
				this.player.maxMp = this.saveBuffer.readShort();
				this.player.attack = this.saveBuffer.readShort();
				this.player.defense = this.saveBuffer.readShort();
				this.player.turnCount = this.saveBuffer.readShort();
				this.player.hasSpecialFlag = this.readBool(this.saveBuffer);
				this.player.finished = this.readBool(this.saveBuffer);
				for (int i = 0; i < this.player.slots.length; ++i) {
					this.player.slots[i] = this.saveBuffer.readShort();
				}
				this.player.code22Uses = this.saveBuffer.readByte();
				this.player.code18Uses = this.saveBuffer.readByte();
				this.player.hpGrowthIndex = this.saveBuffer.readByte();
				this.player.mpGrowthIndex = this.saveBuffer.readByte();
				this.player.attackGrowthIndex = this.saveBuffer.readByte();
				this.player.defenseGrowthIndex = this.saveBuffer.readByte();
				this.player.speedGrowthIndex = this.saveBuffer.readByte();
				this.player.points = this.saveBuffer.readInt();
				this.player.bonusPoints = this.saveBuffer.readInt();
				// The count here comes from game.D.J.length, while writeSlot used
				// player.counters.length. The two must be equal for every later field to line up.
				for (int i = 0; i < this.game.D.J.length; ++i) {
					this.player.counters[i] = this.saveBuffer.readShort();
				}
				this.player.posX = this.saveBuffer.readShort();
				this.player.posY = this.saveBuffer.readShort();
				// Snapped whether or not the flag above is set, e.g. 200 becomes 192.
				if ((int)this.player.posX % 16 != 0) {
					this.player.posX -= 8;
				}
				if ((int)this.player.posY % 16 != 0) {
					this.player.posY -= 8;
				}
				this.player.bonusAttack = this.saveBuffer.readShort();
				this.player.bonusDefense = this.saveBuffer.readShort();
				this.player.bonusSpeed = this.saveBuffer.readShort();
			    for (int i = 0; i < 40; ++i) {
			        GameContext.l().o[i] = this.readBool(this.saveBuffer);
			      }
				GameUtil.nextRandomInt();

			    for (int i = 0; i < 40; ++i) {
			        GameContext.l().p[i] = this.readBool(this.saveBuffer);
			      }
			    for (int i = 0; i < 24; ++i) {
		        GameContext.l().q[i] = this.readBool(this.saveBuffer);
		      }
			    for (int i = 0; i < 8; ++i) {
		        GameContext.l().r[i] = this.readBool(this.saveBuffer);
		      }
			    GameContext.l().E = this.saveBuffer.readByte();
			    GameContext.l().F = this.saveBuffer.readByte();
			}
		}
	}
	
	/**
	 * Reads from the stream's current position without seeking. It lines up with writeSlot's
	 * entity records only when called right after a readSlot that loaded slot 3 or above.
	 */
	public void readEntities() {

		if ( this.slot >= 3 ) {
			this.slotOffset = 522;
			if ( this.game != null ) 
				for (int i = 0; i < this.game.C.s[this.game.w.g].d; ++i) {
					this.game.y[i].posX = this.saveBuffer.readShort();
					this.game.y[i].posY = this.saveBuffer.readShort();
					this.game.y[i].facing = this.saveBuffer.readByte();
					// On stages 2 and 3 with the flag set, an entity saved at (240, 360) moves to
					// (220, 380) facing 1, and one at (280, 360) moves to (300, 380) facing 2.
					if (GameContext.a_().j) {
						if (this.stage == 2 || this.stage == 3 ) {
							if (this.game.y[i].posX == 240 && this.game.y[i].posY == 360) {
								game.y[i].posX -= 20;
								game.y[i].posY += 20;
								game.y[i].facing = 1;
							}
							else if ((this.stage == 2 || this.stage == 3 ) && this.game.y[i].posX == 280 && this.game.y[i].posY == 360) {
								game.y[i].posX += 20;
								game.y[i].posY += 20;
								game.y[i].facing = 2;
							}
						}
					}
					// The previous position resets to the loaded one, and tiles use a 20-pixel
					// grid, e.g. (220, 380) gives tile (11, 19).
					this.game.y[i].prevX = this.game.y[i].posX;
					this.game.y[i].prevY = this.game.y[i].posY;
					this.game.y[i].tileX = this.game.y[i].posX / 20 ;
					this.game.y[i].tileY = this.game.y[i].posY / 20;
				}
		}
	}

	/**
	 * Slot 2, for example, covers bytes 1025 to 1536. The files change only when writeFiles runs.
	 */
	public void clearSlot(int slotIndex) {
		byte[] saveData = this.saveBuffer.getData();
		for (int i = 0; i < 512; ++i) {
			saveData[i + slotIndex * 512 + 1] = 0;
		}
		this.saveBuffer.writeBytes(saveData, 2561);
	}

	public void eraseSlot(int slotIndex) {
		this.loadSave();
		this.clearSlot(slotIndex);
		this.writeFiles();
	}

	/**
	 * Reads the buffer as it stands, without reloading from disk.
	 */
	public String readSlotName(int slotIndex) {
		this.slotOffset = 16;
		this.saveBuffer.setPosition(slotIndex * 512 + 1 + this.slotOffset);
		this.saveBuffer.clearText();
		short tmp = this.saveBuffer.readShort();
		return GameUtil.newUtf8String(saveBuffer.getData(), saveBuffer.getPosition(), tmp);
	}

	/**
	 * Returns the byte at slot offset 57, which readSlot loads as player.level. It reads the
	 * in-memory buffer without reloading.
	 */
	public int readSlotType(int slotIndex) {
		int previousSlot = this.slot;
		this.slot = slotIndex;
		this.slotOffset = 57;
		byte value = this.saveBuffer.getData()[slotIndex * 512 + 1 + this.slotOffset];
		this.slot = previousSlot;
		return value;
	}

	public int getSlotStatus(int slotIndex) {
		this.loadSave();
		return this.checkSlot(this.saveBuffer, slotIndex);
	}

	/**
	 * With offsets 4 to 511 all zero the result is the seed, 8365. Each byte counts as 0 to 255,
	 * and the total wraps at 65536.
	 */
	public int computeChecksum(int slotIndex) {
		byte[] saveData = this.saveBuffer.getData();
		// sums the slot bytes after the 4-byte header
		int checksum = 8365;
		for (int i = 4; i < 512; i++) {
			int offset = slotIndex * 512 + 1 + i;
			int checksumByte = (saveData[offset] & 0xFF); 
			checksum = (checksumByte + checksum) & 0xFFFF;
		}
		return checksum;
	}

	public boolean isSlotValid(int slotIndex) {
		return this.validateSlot(this.saveBuffer, slotIndex);
	}

	private boolean validateSlot(ByteStream saveBuffer, int slotIndex) {
		boolean result = true;
		return result;
	}

	// 0: empty slot, 1: valid save, 2: invalid save
	private int checkSlot(ByteStream saveBuffer, int slotIndex) {
		// Any first byte other than '8' (56, the marker writeSlot stamps) means empty, so a zeroed
		// slot is empty.
		if (saveBuffer.getData()[slotIndex * 512 + 1] != '8') {
			return 0;
		}
		boolean isSlotValid = this.isSlotValid(slotIndex);
		int result;
		if ( isSlotValid ) {
			result = 1;
		}
		else {
			result = 2;
		}
		return result;
	}

	// tries up to three reads; a file without any valid slot counts as missing
	private ByteStream readSaveFile(String saveFile) {
		ByteStream save = null;
		for (int j = 0; j < 3; ++j) {
			ByteStream read = FileIo.readFile(saveFile, 0, 2561);
			if ( read != null )
				save = read;
			if ( save != null )
				break;
		}
		if (save != null) {
			save.clearText();
			int status0 = this.checkSlot(save, 0);
			int status1 = this.checkSlot(save, 1);
			int status2 = this.checkSlot(save, 2);
			int status3 = this.checkSlot(save, 3);
			int status4 = this.checkSlot(save, 4);
			if (status0 != 1 && status1 != 1 && status2 != 1 && status3 != 1 && status4 != 1) 
				save = null;
		}
		return save;
	}
    
	/**
	 * Picks a file like loadSave, but copies its bytes into the existing saveBuffer with setData
	 * instead of replacing the reference.
	 */
	public void copyFromFile() {
		ByteStream save0 = this.readSaveFile("dq1.dat");
		ByteStream save1 = this.readSaveFile("dq1_2.dat");
		if (save0 != null) {
			this.saveBuffer.setData(save0.getData(), 2561);
		}
		else if (save1 != null) {
			this.saveBuffer.setData(save1.getData(), 2561);
		}	
	}

	/**
	 * Keeps the low 8 bits, e.g. 300 is stored as 44.
	 */
	private boolean writeByte(ByteStream byteStream, int byteValue) {
		return byteStream.writeByte((byte) byteValue);
	}
	
	private boolean writeBool(ByteStream byteStream, boolean boolValue) {
		return byteStream.writeByte((byte) (boolValue ? 1 : 0) );
	}
	
	/**
	 * Keeps the low 16 bits, e.g. 70000 is stored as 4464.
	 */
	private boolean writeShort(ByteStream byteStream, int shortValue) {
		return byteStream.writeShort((short) shortValue);
	}
	
	private boolean writeInt(ByteStream byteStream, int intValue) {
		return byteStream.writeInt(intValue);
	}

	
	/**
	 * Any nonzero byte reads as true, not only the 1 that writeBool stores.
	 */
	private boolean readBool(ByteStream byteStream) {
		return byteStream.readByte() != 0;
	}

	public void onValueChanged(int object, int item) {
	}

	public void onValueSet(int col, int row) {
	}

}
