/*
 * Holds the settings for ontology generation as a plain mutable bean: each field starts at a
 * default, and the setters store values without checks. XsdOptionsPage builds one fresh instance
 * to seed its widgets with these defaults, then another, filled from the widgets, to hand the
 * user's choices on.
 */
package de.synoto.xsdimport.plugin;

/**
 * The options used by the ontology generator.
 */
public class GeneratorOptions {
    /**
     * Empty by default, so datatype property names get no prefix unless the user enters one.
     */
    private String datatypePropertyPrefix = "";
    /**
     * Defaults to "has"; the options page shows it in an editable text field.
     */
    private String objectPropertyPrefix = "has";
    /**
     * Enabled by default; the options page offers it as the check box for removing a trailing Type
     * from class names.
     */
    private boolean removeTrailingType = true;
    private boolean toUpperCaseClassName = true;
    private boolean toLowerCasePropertyName = true;
    private boolean addSxmlStatements = true;
    private boolean generateImportedStatements = true;
    /**
     * Stored as a plain format name string; setSerializationLanguage accepts any value without
     * validation, and the options page has no widget for it, so it normally keeps this default.
     */
    private String serializationLanguage = "RDF/XML-ABBREV";

    public String getDatatypePropertyPrefix() {
        return datatypePropertyPrefix;
    }
    public void setDatatypePropertyPrefix(String datatypePropertyPrefix) {
        this.datatypePropertyPrefix = datatypePropertyPrefix;
    }
    public String getObjectPropertyPrefix() {
        return objectPropertyPrefix;
    }
    public void setObjectPropertyPrefix(String objectPropertyPrefix) {
        this.objectPropertyPrefix = objectPropertyPrefix;
    }
    public boolean isRemoveTrailingType() {
        return removeTrailingType;
    }
    public void setRemoveTrailingType(boolean removeTrailingType) {
        this.removeTrailingType = removeTrailingType;
    }
    public boolean isToUpperCaseClassName() {
        return toUpperCaseClassName;
    }
    public void setToUpperCaseClassName(boolean toUpperCaseClassName) {
        this.toUpperCaseClassName = toUpperCaseClassName;
    }
    public boolean isAddSxmlStatements() {
        return addSxmlStatements;
    }
    public void setAddSxmlStatements(boolean addSxmlStatements) {
        this.addSxmlStatements = addSxmlStatements;
    }
    public boolean isGenerateImportedStatements() {
        return generateImportedStatements;
    }
    public void setGenerateImportedStatements(boolean generateImportedStatements) {
        this.generateImportedStatements = generateImportedStatements;
    }
    public String getSerializationLanguage() {
        return serializationLanguage;
    }
    public void setSerializationLanguage(String serialLanguage) {
        this.serializationLanguage = serialLanguage;
    }
    public boolean isToLowerCasePropertyName() {
        return toLowerCasePropertyName;
    }
    public void setToLowerCasePropertyName(boolean toLowerCasePropertyName) {
        this.toLowerCasePropertyName = toLowerCasePropertyName;
    }
}
