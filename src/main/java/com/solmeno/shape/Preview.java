package com.solmeno.shape;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The preview of a shape; no member of it is read.
 */
@XmlRootElement(name = "preview")
@XmlAccessorType(XmlAccessType.FIELD)
public class Preview {
}
