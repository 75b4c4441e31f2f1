/*
 * Keeps the saved game state in static fields and copies each part to and from its own numbered
 * record of the storage stream: progress in 0, flags in 2, stats in 3 and settings in 4. The
 * constructor loads all four. Each load either decodes its record or, when the read returns null,
 * resets the defaults and saves them at once. Loads and saves share DataStream's static buffer and
 * cursor, so each one sets them first and handles fields in the same order as its matching save or
 * load.
 */
package unnamed;

public class GameProgress {
    /**
     * Field initializers run before the constructor body, so the four loads it starts already have
     * this store to read and write through.
     */
    public DataStream storage = Main.renderer;
    public static boolean[] flags;
    public static int[] progress;
    public static int[][] stats;
    public static boolean tutorialOn;
    public static int story;
    /**
     * Byte images of the last record read or written; each save method replaces its array with a
     * new buffer.
     */
    public static byte[] flagsData, data, statsData, settingsData;
    
    public GameProgress() {
        loadProgress();
        loadFlags();
        loadStats();
        loadSettings();
    }
    
    public void resetFlags() {
        flags = new boolean[16];
        
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }
    
    public void loadFlags() {
        // A null result means no record exists yet, so defaults are built and written straight
        // back, and the next load takes the read branch.
        flagsData = storage.readRecord(2);
        
        if (flagsData != null) {
            // DataStream has one static read buffer and cursor, so both are set before reading;
            // each readBoolean then advances the cursor in the order saveFlags wrote.
            DataStream.readBuffer = flagsData;
            DataStream.readPos = 0;
            
            flags = new boolean[16];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = DataStream.readBoolean();
            }
        } else {
            resetFlags();
            saveFlags();
        }
    }
    
    public void saveFlags() {
        flagsData = new byte[32];
        DataStream.writeBuffer = flagsData;
        DataStream.writePos = 0;
        for (int i = 0; i < flags.length; i++) {
            DataStream.writeBoolean(flags[i]);
        }
        
        storage.writeRecord(2, flagsData);
    }
    
    public static void resetProgress() {
        progress = new int[8];
        
        for (int i = 0; i < progress.length; i++) {
            progress[i] = 0;
        }
    }
    
    public void loadProgress() {
        data = storage.readRecord(0);
        
        if (data != null) {
            DataStream.readBuffer = data;
            DataStream.readPos = 0;
            
            progress = new int[8];
            for (int i = 0; i < progress.length; i++) {
                progress[i] = DataStream.readInt();
            }
        } else {
            resetProgress();
            saveProgress();
        }
    }
    
    public void saveProgress() {
        data = new byte[48];
        DataStream.writeBuffer = data;
        DataStream.writePos = 0;
        for (int i = 0; i < progress.length; i++) {
            DataStream.writeInt(progress[i]);
        }
        
        storage.writeRecord(0, data);
    }
    
    public static void resetStats() {
        stats = new int[8][12];
        
        for (int i = 0; i < stats.length; i++) {
            for (int j = 0; j < stats[i].length; j++) {
                stats[i][j] = 0;
            }
        }
        
        // Only these cells differ from zero. Rows are indexed by stage elsewhere, so stage 0
        // starts with 1000 in column 9, the value the stage select screen shows.
        stats[0][0] = 1;
        
        stats[0][9] = 1000;
        
        stats[7][2] = 2;
        stats[7][4] = 2;
        
        stats[7][5] = 1;
        stats[7][6] = 1;
        stats[7][7] = 1;
        stats[7][8] = 1;
    }
    
    public void loadStats() {
        statsData = storage.readRecord(3);
        
        if (statsData != null) {
            DataStream.readBuffer = statsData;
            DataStream.readPos = 0;

            stats = new int[8][12];
            // Reads row by row in the order saveStats writes: all 12 columns of row 0, then row 1,
            // and so on through row 7.
            for (int i = 0; i < stats.length; i++) {
                for (int j = 0; j < stats[i].length; j++) {
                    stats[i][j] = DataStream.readInt();
                }
            }
        } else {
            resetStats();
            saveStats();
        }
    }
    
    public void saveStats() {
        // 384 bytes is 8 × 12 × 4, room for 96 values of four bytes each.
        statsData = new byte[384];
        DataStream.writeBuffer = statsData;
        DataStream.writePos = 0;
        for (int i = 0; i < stats.length; i++) {
            for (int j = 0; j < stats[i].length; j++) {
                DataStream.writeInt(stats[i][j]);
            }
        }
        
        storage.writeRecord(3, statsData);
    }
    
    public static void resetSettings() {
        tutorialOn = true;
        story = 0;
    }
    
    public void loadSettings() {
        settingsData = storage.readRecord(4);
        
        if (settingsData == null) {
            resetSettings();
            saveSettings();
        } else {
            DataStream.readBuffer = settingsData;
            DataStream.readPos = 0;
            
            // Field order must match saveSettings: the boolean first, then the int.
            tutorialOn = DataStream.readBoolean();
            story = DataStream.readInt();
        }
    }
    
    public void saveSettings() {
        settingsData = new byte[6];
        DataStream.writeBuffer = settingsData;
        DataStream.writePos = 0;
        DataStream.writeBoolean(tutorialOn);
        DataStream.writeInt(story);
        
        storage.writeRecord(4, settingsData);
    }
}
