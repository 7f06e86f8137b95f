package de.synoto.xsdimport.plugin;

/**
 * Holds the options for the schema collection. The field values are the defaults that a fresh
 * instance reports.
 */
public class CollectionOptions {
    private boolean useCommonNs = true;
    private String commonXmlNsBaseRoot = "http://www.example.com/";
    private String defaultPrefixPrefix = "p";

    public String getDefaultPrefixPrefix() {
        return defaultPrefixPrefix;
    }

    public void setDefaultPrefixPrefix(String defaultPrefixPrefix) {
        this.defaultPrefixPrefix = defaultPrefixPrefix;
    }

    /**
     * This is the common XML namespace base URI, which is used if all
     * models have to have a common base URI.
     * @return the common XML namespace base root
     */
    public String getCommonXmlNsBaseRoot() {
        return commonXmlNsBaseRoot;
    }

    /**
     * This is the common XML namespace base URI, which is used if all
     * models have to have a common base URI. A trailing slash is added
     * if it is missing.
     * @param defaultXmlNsBase the common namespace base URI
     */
    public void setCommonXmlNsBaseRoot(String defaultXmlNsBase) {
        if ( !defaultXmlNsBase.endsWith("/") ) {
            defaultXmlNsBase += "/";
        }
        this.commonXmlNsBaseRoot = defaultXmlNsBase;
    }

    public boolean isUseCommonNs() {
        return useCommonNs;
    }

    public void setUseCommonNs(boolean useCommonNs) {
        this.useCommonNs = useCommonNs;
    }

}
