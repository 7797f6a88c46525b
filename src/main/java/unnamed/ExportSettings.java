package unnamed;

/**
 * Getters return the public fields unchanged. Nothing here checks ranges, and the fields can also
 * be written directly.
 */
public class ExportSettings {
    public int endTime;
    public String filePath;
    public int fileSize;
    public boolean loop;
    public boolean mute;
    public int startTime;
    public int volume;

    public int getVolume() {
        return this.volume;
    }

    public int getEndTime() {
        return this.endTime;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getStartTime() {
        return this.startTime;
    }

    public boolean isMute() {
        return this.mute;
    }

    public boolean isLoop() {
        return this.loop;
    }

    public int getFileSize() {
        return this.fileSize;
    }
}
