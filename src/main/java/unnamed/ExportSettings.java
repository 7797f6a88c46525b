/*
 * Carries one export entry's settings in public fields, each read back unchanged by a matching
 * getter. No value is checked or derived, so a getter returns whatever was last assigned, or the
 * type's default of 0, false or null.
 */
package unnamed;

public class ExportSettings {
    public int imageId;
    public String filePath;
    public int selectionIndex;
    public boolean isFile;
    public boolean edited;
    public int position;
    public int id;

    public int getId() {
        return this.id;
    }

    public int getImageId() {
        return this.imageId;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isEdited() {
        return this.edited;
    }

    public boolean isFile() {
        return this.isFile;
    }

    public int getSelectionIndex() {
        return this.selectionIndex;
    }
}
