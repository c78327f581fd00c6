// Stand-in for the edifact library's Serializer (outside code that no registry serves): it
// marshals a JAXB object into a new DOM Document that carries the given xsi:schemaLocation.
package mx.com.edifact.xml;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class Serializer {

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
