/*
 * Holds one diagram template's metadata as plain fields with getters and setters. The
 * three-argument constructor also derives two strings from the name and folder: a category
 * template key built by DiagramTemplateExtractor.generateCategoryTemplateKey, and a properties
 * line of the form key=name. The other two constructors leave these derived values unset. The
 * derived values are computed only when called; later setName or setFolderName calls do not
 * refresh them.
 */
package com.solmeno.extractor;

public class DiagramTemplate {

    int id;
    String name;
    int creatorId;
    String createDate;
    String folderName;
    String modDate;
    int lastEditingUserId;
    /**
     * Stays null unless the three-argument constructor ran, because its setter is private and
     * called only there.
     */
    String categoryTemplateKey;
    /**
     * Starts as an empty string so the getter never returns null for objects built by the other
     * constructors.
     */
    String propertyKeyValueEntry = "";

    public DiagramTemplate() {}

    public DiagramTemplate(int id, String name, String folderName) {
        this.id = id;
        this.name = name;
        this.folderName = folderName;
        // Both derived values read name and folderName, so those fields must be assigned first; a
        // null name makes the next call throw NullPointerException from toLowerCase.
        setCategoryTemplateKey();
        setPropertyKeyValueEntry();
    }
    /**
     * Fills only the stored metadata; categoryTemplateKey stays null and propertyKeyValueEntry
     * stays empty.
     */
    public DiagramTemplate(int id, String name, int creatorId, String createDate, String folderName, String modDate, int lastEditingUserId) {
        this.id = id;
        this.name = name;
        this.creatorId = creatorId;
        this.createDate = createDate;
        this.folderName = folderName;
        this.modDate = modDate;
        this.lastEditingUserId = lastEditingUserId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getModDate() {
        return modDate;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public int getLastEditingUserId() {
        return lastEditingUserId;
    }

    public void setLastEditingUserId(int lastEditingUserId) {
        this.lastEditingUserId = lastEditingUserId;
    }

    public String getCategoryTemplateKey() {
        return categoryTemplateKey;
    }

    private void setCategoryTemplateKey() {
        // This key must be built the same way as the keys from the source .solmeno files, or the
        // extractor will never match this template.
        this.categoryTemplateKey = DiagramTemplateExtractor.generateCategoryTemplateKey(this.folderName, this.name);
    }

    public String getPropertyKeyValueEntry() {
        return propertyKeyValueEntry;
    }

    /**
     * Public, so a caller can rebuild the entry after setName; it reads the current name and
     * throws NullPointerException if the name is null.
     */
    public void setPropertyKeyValueEntry() {
        // Example: name "Org Chart" gives "com.solmeno.template.org_chart.desc=Org Chart". Only
        // spaces become underscores; the text after "=" keeps the original name.
        this.propertyKeyValueEntry = "com.solmeno.template."+this.name.toLowerCase().replaceAll(" ","_") + ".desc=" + this.name;
    }


}
