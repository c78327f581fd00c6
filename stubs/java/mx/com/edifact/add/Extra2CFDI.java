// Stand-in for the edifact library's Extra2CFDI (outside code that no registry serves): it puts
// a complement document's root element inside the CFDI's cfdi:Complemento and adds the
// complement's xsi:schemaLocation pair to the CFDI root's.
package mx.com.edifact.add;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Extra2CFDI {

    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    public enum CfdiElementType {
        COMPLEMENTO
    }

    private final CfdiElementType type;

    public Extra2CFDI(CfdiElementType type) {
        this.type = type;
    }

    /**
     * Returns the CFDI document itself, with the complement's root appended as the last child of
     * its Complemento element (created as the root's last child when absent).
     */
    public Document generate(Document cfdi, Document complemento) {
        Element root = cfdi.getDocumentElement();
        String cfdiNS = root.getNamespaceURI();

        Element destino = null;
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && "Complemento".equals(n.getLocalName())
                    && cfdiNS.equals(n.getNamespaceURI())) {
                destino = (Element) n;
                break;
            }
        }
        if (destino == null) {
            String prefix = root.getPrefix();
            destino = cfdi.createElementNS(cfdiNS, (prefix == null ? "" : prefix + ":") + "Complemento");
            root.appendChild(destino);
        }

        Element extra = (Element) cfdi.importNode(complemento.getDocumentElement(), true);
        String schemaExtra = extra.getAttributeNS(XSI_NS, "schemaLocation");
        extra.removeAttributeNS(XSI_NS, "schemaLocation");
        destino.appendChild(extra);

        if (!schemaExtra.isEmpty()) {
            String schemaCfdi = root.getAttributeNS(XSI_NS, "schemaLocation");
            String valor = schemaCfdi.isEmpty() ? schemaExtra : schemaCfdi + " " + schemaExtra;
            root.setAttributeNS(XSI_NS, "xsi:schemaLocation", valor);
        }
        return cfdi;
    }
}
