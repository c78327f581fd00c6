/*
 * Marshals a Comprobante, optionally with the HidroYPetro complement, into a new DOM Document
 * through JAXB. It sets the encoding, the formatting and a schemaLocation built from a
 * class-to-SchemaPair map. The map is static but filled by the constructor, so serialize relies on
 * an instance having been built, which calling it on an instance ensures.
 */
package mx.com.telnomex.kernel.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import mx.gob.sat.cfd4_0.Comprobante;
import mx.gob.sat.hidroyPetro.HidroYPetro;

import org.w3c.dom.Document;

public class SerializerUtils {

    private static final Map<Class<?>, SchemaPair> SCHEMAS_MAP = new HashMap<>();

    /**
     * Every construction writes the same two keys again; put replaces the old values, so the map
     * keeps two entries.
     */
    public SerializerUtils() {
        SCHEMAS_MAP.put(Comprobante.class, new SchemaPair("http://www.sat.gob.mx/cfd/4", "http://www.sat.gob.mx/sitio_internet/cfd/4/cfdv40.xsd"));
        SCHEMAS_MAP.put(HidroYPetro.class, new SchemaPair("http://www.sat.gob.mx/hidrocarburospetroliferos", "http://www.sat.gob.mx/sitio_internet/cfd/hidrocarburospetroliferos.xsd"));

    }

    private String encoding = "UTF-8";
    private boolean formatOutput = true;

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * A null argument throws when it is unboxed into the primitive field.
     */
    public void setFormatOutput(Boolean formatOutput) {
        this.formatOutput = formatOutput;
    }

    public Document serialize(Comprobante object) throws JAXBException, ParserConfigurationException {
        return serialize(object, false, Boolean.FALSE);
    }

    public Document serialize(Comprobante aComprobante, boolean hasHYP) throws JAXBException, ParserConfigurationException {
        return serialize(aComprobante, hasHYP, Boolean.FALSE);
    }

    /**
     * A new JAXBContext is made on each call. schemasUnicos keeps insertion order, so the
     * Comprobante pair comes first. With hasHYP the value is that namespace and location followed
     * by those of HidroYPetro, all separated by single spaces.
     */
    public Document serialize(Comprobante aComprobante, boolean hasHYP, boolean console) throws JAXBException, ParserConfigurationException {

        JAXBContext aJAXBCtx;
        Set<SchemaPair> schemasUnicos = new LinkedHashSet<>();
        schemasUnicos.add(SCHEMAS_MAP.get(Comprobante.class));

        if (hasHYP) {
            aJAXBCtx = JAXBContext.newInstance(Comprobante.class, HidroYPetro.class);
            schemasUnicos.add(SCHEMAS_MAP.get(HidroYPetro.class));
        } else {
            aJAXBCtx = JAXBContext.newInstance(Comprobante.class);
        }

        Marshaller marshaller = aJAXBCtx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatOutput);

        StringBuilder aSchemasBuilder = new StringBuilder();
        for (SchemaPair aSchemaPair : schemasUnicos) {
            aSchemasBuilder.append(" ").append(aSchemaPair.getPair());
        }                

        String schemaLocation = aSchemasBuilder.toString().trim();

        marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, schemaLocation);

        // In console mode the object is marshalled twice, once to standard output and once into
        // the returned document.
        if (console) {
            marshaller.marshal(aComprobante, System.out);
        }

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        marshaller.marshal(aComprobante, doc);
        return doc;
    }

}
