// Stand-in for the edifact library's Serializer (outside code that no registry serves): it
// marshals a JAXB object into a new DOM Document that carries the given xsi:schemaLocation, with
// the SAT's prefixes (cfdi, cartaporte20, cartaporte30, pago20, implocal) on their namespaces.
package mx.com.edifact.xml;

import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

public class Serializer {

    private static final Map<String, String> PREFIJOS = Map.of(
            "http://www.sat.gob.mx/cfd/4", "cfdi",
            "http://www.sat.gob.mx/CartaPorte20", "cartaporte20",
            "http://www.sat.gob.mx/CartaPorte30", "cartaporte30",
            "http://www.sat.gob.mx/Pagos20", "pago20",
            "http://www.sat.gob.mx/implocal", "implocal");

    private String schemaLocation;

    public Serializer() {
    }

    public void setSchemaLocation(String schemaLocation) {
        this.schemaLocation = schemaLocation;
    }

    public Document serialize(Object object) throws JAXBException, ParserConfigurationException {
        return serialize(object, Boolean.FALSE);
    }

    /**
     * With console TRUE the object is also written to System.out before the DOM marshal.
     */
    public Document serialize(Object object, Boolean console) throws JAXBException, ParserConfigurationException {
        Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper", new NamespacePrefixMapper() {
            @Override
            public String getPreferredPrefix(String namespaceUri, String suggestion, boolean requirePrefix) {
                return PREFIJOS.getOrDefault(namespaceUri, suggestion);
            }
        });
        if (schemaLocation != null) {
            marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION, schemaLocation);
        }
        if (console) {
            marshaller.marshal(object, System.out);
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        marshaller.marshal(object, doc);
        return doc;
    }
}
