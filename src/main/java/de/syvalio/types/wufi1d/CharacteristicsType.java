/*
 * Holds the project description that JAXB reads from the project XML. With field access, each
 * attribute is bound to the field of the same name, so renaming a field also renames the attribute
 * it reads and writes. The getters only hand back the stored strings.
 */
package de.syvalio.types.wufi1d;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The project's description ({@code <characteristics .../>}), all attributes plain text.
 * {@code dateOfProject} is "yyyy-MM-dd HH:mm:ss".
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CharacteristicsType {

    /**
     * No field has a default, so an attribute missing from the file leaves its field, and the
     * getter's result, null. Callers must check for null before using a value.
     */
    @XmlAttribute
    protected String projectName;
    @XmlAttribute
    protected String projectNumber;
    @XmlAttribute
    protected String contactPerson;
    @XmlAttribute
    protected String editor;
    /**
     * The attribute name comes from the field, so the XML attribute is "eMail" while the getter is
     * getEMail.
     */
    @XmlAttribute
    protected String eMail;
    @XmlAttribute
    protected String areaCode;
    @XmlAttribute
    protected String customer;
    @XmlAttribute
    protected String fax;
    @XmlAttribute
    protected String phone;
    @XmlAttribute
    protected String remarks;
    @XmlAttribute
    protected String street;
    /**
     * Kept as raw text; nothing here parses it or checks it against the stated pattern.
     */
    @XmlAttribute
    protected String dateOfProject;

    public CharacteristicsType() {
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getEditor() {
        return editor;
    }

    public String getEMail() {
        return eMail;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCustomer() {
        return customer;
    }

    public String getFax() {
        return fax;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getStreet() {
        return street;
    }

    public String getDateOfProject() {
        return dateOfProject;
    }
}
