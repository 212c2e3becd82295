/*
 * JAXB-mapped bean holding a template's uid, three location strings and a description. With field
 * access, JAXB reads and writes the private fields directly, so the getters and setters carry no
 * logic that marshalling depends on.
 */
package com.solmeno.template;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Template {

    /*
     * Serialized through the fields rather than through the getters/setters.
     */
	
    @XmlElement
	private String uid;    
    
    /**
     * Each field maps to a child element with the field's name. A null field is left out of the
     * XML.
     */
    @XmlElement
    private String templateLocation;
    
    @XmlElement
    private String previewLocation;

    @XmlElement
    private String thumbnailLocation;
    
    @XmlElement
    private String desc;
    
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
    public String getTemplateLocation() {
        return templateLocation;
    }
    public void setTemplateLocation(String templateLocation) {
        this.templateLocation = templateLocation;
    }
    public String getPreviewLocation() {
        return previewLocation;
    }
    public void setPreviewLocation(String previewLocation) {
        this.previewLocation = previewLocation;
    }
    public String getThumbnailLocation() {
        return thumbnailLocation;
    }
    public void setThumbnailLocation(String thumbnailLocation) {
        this.thumbnailLocation = thumbnailLocation;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

	
}
