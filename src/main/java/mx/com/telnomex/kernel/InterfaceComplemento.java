package mx.com.telnomex.kernel;

import org.jdom.Element;

/**
 * Norma que define, como atributo asociado, al XML del complemento de acuerdo a su
 * propio esquema.
 */
public interface InterfaceComplemento{
    
    /**
     * Returns the complement's XML as a JDOM Element; getComplemento returns the object it was
     * built from.
     */
    Element getElementContent();
    
    Object getComplemento();    
}
