/*
 * Holds one shape's catalogue data: its uid, tags, the stencil ids in tids, display flags, size
 * limits, preview, and free-form maps of defaults and drawing guides. It is a JAXB-mapped bean
 * that resolvers return and the manager hands out as-is. JAXB reads and writes the fields
 * directly, so the null-to-false defaults in several getters affect only Java callers. An unset
 * flag stays null and is left out of marshalled XML.
 */
package com.solmeno.shape;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Marshals as a shape element; field access means binding bypasses the getters and setters.
 */
@XmlRootElement(name = "shape")
@XmlAccessorType(XmlAccessType.FIELD)
public class Shape {

    @XmlElement
    private String uid;
    @XmlElement
    private List<String> tags;
    /**
     * Plain string list; nothing in this class checks that the ids resolve to stencils.
     */
    @XmlElement
    private List<String> tids;
    @XmlElement
    private String component;
    @XmlElement
    private String description;
    /**
     * Flags are nullable wrappers, so an absent element stays distinct from false until a getter
     * collapses it.
     */
    @XmlElement
    private Boolean boundingBoxSelect;
    @XmlElement
    private Boolean useStaticStyleDefaults;
    @XmlElement
    private Boolean useStaticTextStyleDefaults;
    @XmlElement
    private Boolean showLoremIpsumButton;
    @XmlElement
    private String quickConnectionOverlay;
    @XmlElement
    private Boolean isPremium;
    @XmlElement
    private Boolean isRootNode;
    @XmlElement
    private Boolean hideNoFill;
    /**
     * Integer fields have no default, so getStates, getMinWidth and getMinHeight return null when
     * unset.
     */
    @XmlElement
    private Integer states;
    @XmlElement
    private String statesDesc;
    @XmlElement
    private Integer minWidth;
    @XmlElement
    private Integer minHeight;
    @XmlElement
    private List<String> mutableProperties;
    @XmlElement
    private Preview preview;
    /**
     * Wrapped maps of arbitrary values; this class does not interpret their content.
     */
    @XmlElementWrapper
    private Map<String, Object> defaults;
    @XmlElementWrapper
    private Map<String, Object> optionalDrawingGuides;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTids() {
        return tids;
    }

    public void setTids(List<String> tids) {
        this.tids = tids;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getMutableProperties() {
        return mutableProperties;
    }

    public void setMutableProperties(List<String> mutableProperties) {
        this.mutableProperties = mutableProperties;
    }

    public Map<String, Object> getDefaults() {
        return defaults;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = defaults;
    }

    public Map<String, Object> getOptionalDrawingGuides() {
        return optionalDrawingGuides;
    }

    public void setOptionalDrawingGuides(Map<String, Object> optionalDrawingGuides) {
        this.optionalDrawingGuides = optionalDrawingGuides;
    }

    /**
     * Reports false when the flag was never set, so callers never see null here.
     */
    public boolean getBoundingBoxSelect() {
        return boundingBoxSelect != null ? boundingBoxSelect : false;
    }

    public void setBoundingBoxSelect(Boolean boundingBoxSelect) {
        this.boundingBoxSelect = boundingBoxSelect;
    }

    public boolean getUseStaticStyleDefaults() {
        return useStaticStyleDefaults != null ? useStaticStyleDefaults : false;
    }

    public void setUseStaticStyleDefaults(Boolean useStaticStyleDefaults) {
        this.useStaticStyleDefaults = useStaticStyleDefaults;
    }

    public String getQuickConnectionOverlay() {
        return quickConnectionOverlay;
    }

    public void setQuickConnectionOverlay(String quickConnectionOverlay) {
        this.quickConnectionOverlay = quickConnectionOverlay;
    }

    public boolean getIsRootNode() {return isRootNode != null ? isRootNode : false; }

    public void setIsRootNode(Boolean isRootNode) {
        this.isRootNode = isRootNode;
    }

    public boolean getHideNoFill() { return hideNoFill != null ? hideNoFill : false; }

    public void setHideNoFill(Boolean hideNoFill) {
        this.hideNoFill = hideNoFill;
    }
    public boolean getShowLoremIpsumButton() { return showLoremIpsumButton != null ? showLoremIpsumButton : false; }

    public void setShowLoremIpsumButton(Boolean showLoremIpsumButton) {
        this.showLoremIpsumButton = showLoremIpsumButton;
    }

    /**
     * Returns null rather than zero when unset, so callers that unbox it must check first.
     */
    public Integer getStates() {
        return states;
    }

    public void setStates(Integer states) {
        this.states = states;
    }

    public String getStatesDesc() {
        return statesDesc;
    }

    public void setStatesDesc(String statesDesc) {
        this.statesDesc = statesDesc;
    }

    public Integer getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(Integer minWidth) {
        this.minWidth = minWidth;
    }

    public Integer getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(Integer minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Declared Boolean yet never returns null, since an unset flag becomes false.
     */
    public Boolean getUseStaticTextStyleDefaults() {
        return useStaticTextStyleDefaults != null ? useStaticTextStyleDefaults : false;
    }

    public void setUseStaticTextStyleDefaults(Boolean useStaticTextStyleDefaults) {
        this.useStaticTextStyleDefaults = useStaticTextStyleDefaults;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    /**
     * Like getUseStaticTextStyleDefaults, returns a non-null Boolean that is false when unset.
     */
    public Boolean getIsPremium() {
        return isPremium != null ? isPremium : false;
    }

    public void setIsPremium(Boolean isPremium) {
        this.isPremium = isPremium;
    }
}
