/*
 * Turns the invoice data of one BeanCFDI into an XML comprobante held as a JDOM element, then
 * carries that element through cadena original, seal, timbre and output. Two fields carry the work
 * from call to call: Comprobante, the tree each step reads or extends, and Request, the bean that
 * receives noCertificado, the cadena original and SelloCFD. The cadena original comes from an XSLT
 * stylesheet read from carpetaXSLT, and the seal signs that text with the company's RSA key. The
 * timbre gets its own cadena from a second stylesheet. Each method that hands the tree out
 * serializes or returns a copy of it.
 */
package mx.com.telnomex.kernel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import biz.source_code.base64Coder.Base64Coder;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoCuentaPredial;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoParte;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;
import mx.com.telnomex.kernel.cfdi33.Utilerias;
import mx.com.telnomex.kernel.cfdi40.XmlCfdi40;

import org.apache.commons.ssl.PKCS8Key;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * Builds a CFDI 3.2 Comprobante as a JDOM tree from one BeanCFDI, then derives its cadena
 * original, signs it and writes or encodes it. Methods read state left by earlier ones, so call
 * them in this order: creaDOM, setCarpetaXSLT, obtenerCadenaOriginal, obtenerSelloDigital, and
 * only then strXML, setTimbreFiscalDigital or escribirComprobanteEnDisco. The methods that take a
 * version build, seal and stamp a CFDI 4.0 through XmlCfdi40 and Utilerias, and any other version
 * through the 3.2 methods.
 */
public class DOMXML {

    /**
     * Supplies the invoice data and receives the results. creaDOM writes noCertificado into its
     * comprobante bean, and the cadena and seal steps store their text here. The 3.2 seal step
     * then reads that cadena back.
     */
    private final BeanCFDI Request;
    /**
     * Holds two namespace and schema pairs: the CFD 3 namespace with cfdv32.xsd, and the
     * TimbreFiscalDigital namespace with its XSD. creaDOM() writes them as xsi:schemaLocation on
     * the root.
     */
    private static String schemaLocationCFDI3_2 = "http://www.sat.gob.mx/cfd/3 http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd http://www.sat.gob.mx/TimbreFiscalDigital http://www.sat.gob.mx/TimbreFiscalDigital/TimbreFiscalDigital.xsd";
    /**
     * Root of the tree being built. It stays null until a creaDOM call succeeds, so every later
     * step throws a NullPointerException if creaDOM was skipped or failed. The seal attribute and
     * the Complemento are added later to this same element.
     */
    private Element Comprobante;
    /**
     * These are shared static namespaces. cfdi qualifies every 3.2 element, while xsi and tfd are
     * declared on the root so that schemaLocation and a later timbre use the prefixes declared
     * there.
     */
    private static Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");
    private static Namespace xsiNS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    private static Namespace tfd = Namespace.getNamespace("tfd", "http://www.sat.gob.mx/TimbreFiscalDigital");

    /**
     * Folder holding the 3.2 cadena stylesheet. It stays null until setCarpetaXSLT is called, and
     * the path is built by string concatenation, so an unset folder sends the lookup to a path
     * starting with null.
     */
    private String carpetaXSLT;
    /**
     * Only creaDOM(String) writes this, using the exception's toString. Nothing clears it, so
     * after a later success it still holds the last failure.
     */
    private String error;

    /**
     * The request is kept by reference, so the caller's bean sees every value this class stores
     * into it.
     */
    DOMXML(BeanCFDI request) {
        Request = request;
    }

    /**
     * Builds the comprobante of the given version. Returns false, with the reason in getError,
     * when building throws.
     */
    boolean creaDOM(String version) {
        // The catch also covers the version check, so a null version is reported through getError
        // as a NullPointerException instead of being thrown.
        try {
            // Only the exact string 4.0 selects the 4.0 builder. Any other value, such as 3.3,
            // falls through to the 3.2 builder.
            if (version.equals("4.0")) {
                Comprobante = new XmlCfdi40().xml_cfdi40(Request);
            } else {
                creaDOM();
            }
            return true;
        } catch (Exception e) {
            error = e.toString();
            return false;
        }
    }

    public String getError() {
        return error;
    }

    /**
     * Unlike creaDOM(String), failures here propagate to the caller, and a null version throws
     * before any work is done. For 4.0, Utilerias computes the cadena from carpetaXSLT and the
     * tree; otherwise the 3.2 stylesheet is applied.
     */
    public void obtenerCadenaOriginal(String version) throws Exception {
        if (version.equals("4.0")) {
            Request.setCadenaOriginalDelCFDI(new Utilerias().obCad40(carpetaXSLT, Comprobante));
        } else {
            obtenerCadenaOriginal();
        }
    }

    /**
     * For 4.0 the SHA256 seal is written to the Sello attribute and to the request.
     */
    void obtenerSelloDigital(String version) throws Exception {
        if (version.equals("4.0")) {
            String sellodigital = new Utilerias().obtenerSelloDigital40(Request);
            // The 4.0 attribute is capitalized Sello, while the 3.2 path writes lowercase sello.
            // Both store the same text in the request as SelloCFD.
            Comprobante.setAttribute("Sello", sellodigital);
            Request.setSelloCFD(sellodigital);
        } else {
            obtenerSelloDigital();
        }
    }

    /**
     * For 4.0 the TimbreFiscalDigital 1.1 goes into the comprobante's Complemento, made when the
     * comprobante has none, and its cadena original is stored in cfd.
     */
    void setTimbreFiscalDigital(BeanCFDI cfd, String carpeta, String version) throws Exception {
        // Any version other than 4.0 goes to the 3.2 timbre, which writes lowercase attribute
        // names and uses the TFD 1.0 stylesheet, with carpeta as its folder.
        if (!version.equals("4.0")) {
            setTimbreFiscalDigital(cfd, carpeta);
            return;
        }
        Element TimbreFiscalDigital = new Element("TimbreFiscalDigital", tfd);
        // The values come from cfd, which need not be the bean given to the constructor, so the
        // caller must fill in the stamp data before this call.
        TimbreFiscalDigital.setAttribute("Version", cfd.getVersionTFD());
        TimbreFiscalDigital.setAttribute("UUID", cfd.getUUID());
        TimbreFiscalDigital.setAttribute("FechaTimbrado", cfd.getFechaTimbrado());
        TimbreFiscalDigital.setAttribute("RfcProvCertif", cfd.getRfcprovcertif());
        TimbreFiscalDigital.setAttribute("SelloCFD", cfd.getSelloCFD());
        TimbreFiscalDigital.setAttribute("NoCertificadoSAT", cfd.getNoCertificadoSAT());
        TimbreFiscalDigital.setAttribute("SelloSAT", cfd.getSelloSAT());
        // getChild returns the first Complemento in the root's own namespace, so the timbre joins
        // an existing one instead of creating a second. Each call appends another
        // TimbreFiscalDigital, so stamping twice leaves two.
        Element Complemento = Comprobante.getChild("Complemento", Comprobante.getNamespace());
        if (Complemento == null) {
            Complemento = new Element("Complemento", Comprobante.getNamespace());
            Comprobante.addContent(Complemento);
        }
        Complemento.addContent(TimbreFiscalDigital);
        // The timbre's cadena is taken from the timbre element alone after it is attached, and
        // carpeta is passed straight through to obCadTFD33.
        cfd.setCadenaOriginalTFD(new Utilerias().obCadTFD33(carpeta, TimbreFiscalDigital));
    }

    void creaDOM() throws Exception {
        String schemaLocation = schemaLocationCFDI3_2;
        final Locale prefPaisMX = new Locale("es", "MX");
        // This es-MX DecimalFormat uses the pattern #0.00####: at least one integer digit, two to
        // six decimals and no grouping. For example, 1500 gives 1500.00, 0.16 gives 0.16, and
        // 2.1234567 rounds to 2.123457 under the default half-even mode. Most numeric attributes
        // below go through this one formatter.
        final DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterImporte.applyPattern("#0.00####");

        // Each bean along this chain is read without a null check. A missing emisor, receptor,
        // address, concept list, impuestos or certificate therefore makes the build throw, and
        // creaDOM(String) turns that into getError text.
        BeanComprobante beanComprobante = Request.getBeanComprobante();
        BeanComprobanteEmisor beanComprobanteEmisor = beanComprobante.getBeanComprobanteEmisor();
        BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = beanComprobanteEmisor.getDomicilioFiscal();
        BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobanteEmisor.getExpedidoEn();
        ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = beanComprobante.getBeanComprobanteEmisor().getRegimenFiscal();
        BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
        ArrayList<BeanComprobanteConcepto> beanConceptos = beanComprobante.getBeanConceptos();
        BeanComprobanteImpuestos impuestos = beanComprobante.getImpuestos();
        BCertificado certificado = Request.getEmpresa().getCertificado();
        // The certificate bytes are parsed as X.509 only to reach the serial number. The
        // certificado attribute carries the same raw bytes as Base64.
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificado.getCertificado()));
        // With a line length of 172 and an empty separator, the Base64 lines join into one
        // unbroken string.
        String stringCertificado = Base64Coder.encodeLines(certificado.getCertificado(), 0, certificado.getCertificado().length, 172, "");
        // The raw bytes of the certificate serial number are read as characters, not printed as a
        // number. The noCertificado attribute below must produce the same text so the bean and the
        // XML agree.
        Request.getBeanComprobante().setNoCertificado(new String(c.getSerialNumber().toByteArray()));

        // All elements are created empty here and attached to their parents near the end. The
        // child order in the output follows the addContent calls, not this creation order.
        Comprobante = new Element("Comprobante", cfdi);
        Element Emisor = new Element("Emisor", cfdi);
        Element DomicilioFiscal = new Element("DomicilioFiscal", cfdi);
        Element ExpedidoEn = new Element("ExpedidoEn", cfdi);
        Element Receptor = new Element("Receptor", cfdi);
        Element Domicilio = new Element("Domicilio", cfdi);
        Element Conceptos = new Element("Conceptos", cfdi);
        Element Impuestos = new Element("Impuestos", cfdi);
        Element Traslados = new Element("Traslados", cfdi);
        Element Retenciones = new Element("Retenciones", cfdi);
        String valorTemporal;
        double valorNumericoTemporal;
        // Declaring xsi and tfd on the root lets the schemaLocation attribute and any later timbre
        // reuse these prefixes instead of redeclaring them on their own elements.
        Comprobante.addNamespaceDeclaration(xsiNS);
        Comprobante.addNamespaceDeclaration(tfd);

        /*Campos del CFD*/
        Comprobante.setAttribute(new Attribute("schemaLocation", schemaLocation, xsiNS));
        Comprobante.setAttribute("version", "3.2");
        // This pattern is used for optional text throughout. Null and whitespace-only values trim
        // to nothing and the attribute is omitted; other values are written trimmed. Required
        // fields such as fecha and formaDePago are written even when empty.
        valorTemporal = beanComprobante.getSerie() != null ? beanComprobante.getSerie().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("serie", valorTemporal);
        }
        valorTemporal = beanComprobante.getFolio() != null ? beanComprobante.getFolio().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("folio", valorTemporal);
        }
        valorTemporal = beanComprobante.getFecha() != null ? beanComprobante.getFecha().trim() : "";
        Comprobante.setAttribute("fecha", valorTemporal);
        valorTemporal = beanComprobante.getFormaDePago() != null ? beanComprobante.getFormaDePago().trim() : "";
        Comprobante.setAttribute("formaDePago", valorTemporal);
        Comprobante.setAttribute("noCertificado", new String(c.getSerialNumber().toByteArray()));
        if (!stringCertificado.equals("")) {
            Comprobante.setAttribute("certificado", stringCertificado);
        }
        valorTemporal = beanComprobante.getCondicionesDePago() != null ? beanComprobante.getCondicionesDePago().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("condicionesDePago", valorTemporal);
        }
        // subTotal and total are always written, so a zero amount appears as 0.00. descuento and
        // TipoCambio are written whenever they are not exactly zero, which also admits negative
        // values. MontoFolioFiscalOrig is written only when positive.
        Comprobante.setAttribute("subTotal", myFormatterImporte.format(beanComprobante.getSubTotal()));
        valorNumericoTemporal = beanComprobante.getDescuento();
        if (valorNumericoTemporal != 0.00) {
            Comprobante.setAttribute("descuento", myFormatterImporte.format(valorNumericoTemporal));
        }
        valorTemporal = beanComprobante.getMotivoDescuento() != null ? beanComprobante.getMotivoDescuento().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("motivoDescuento", valorTemporal);
        }
        valorNumericoTemporal = beanComprobante.getTipoCambio();
        if (valorNumericoTemporal != 0.00) {
            Comprobante.setAttribute("TipoCambio", myFormatterImporte.format(valorNumericoTemporal));
        }
        valorTemporal = beanComprobante.getMoneda() != null ? beanComprobante.getMoneda().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("Moneda", valorTemporal);
        }
        Comprobante.setAttribute("total", myFormatterImporte.format(beanComprobante.getTotal()));
        // These three values are written as given, with neither trimming nor a null guard, unlike
        // the optional fields around them.
        Comprobante.setAttribute("tipoDeComprobante", beanComprobante.getTipoDeComprobante());
        Comprobante.setAttribute("metodoDePago", beanComprobante.getMetodoDePago());
        Comprobante.setAttribute("LugarExpedicion", beanComprobante.getLugarExpedicion());
        valorTemporal = beanComprobante.getNumCtaPago() != null ? beanComprobante.getNumCtaPago().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("NumCtaPago", valorTemporal);
        }
        valorTemporal = beanComprobante.getFolioFiscalOrig() != null ? beanComprobante.getFolioFiscalOrig().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("FolioFiscalOrig", valorTemporal);
        }
        valorTemporal = beanComprobante.getSerieFolioFiscalOrig() != null ? beanComprobante.getSerieFolioFiscalOrig().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("SerieFolioFiscalOrig", valorTemporal);
        }
        valorTemporal = beanComprobante.getFechaFolioFiscalOrig() != null ? beanComprobante.getFechaFolioFiscalOrig().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("FechaFolioFiscalOrig", valorTemporal);
        }
        valorNumericoTemporal = beanComprobante.getMontoFolioFiscalOrig();
        if (valorNumericoTemporal > 0.00) {
            Comprobante.setAttribute("MontoFolioFiscalOrig", myFormatterImporte.format(valorNumericoTemporal));
        }
        /**
         * *
         * Campos del Elemento Emisor
         */
        Emisor.setAttribute("rfc", beanComprobanteEmisor.getRfc());
        // Unlike the other optional fields, the name is neither trimmed nor tested after trimming,
        // so a name made only of spaces is written as is.
        if (beanComprobanteEmisor.getNombre() != null && !beanComprobanteEmisor.getNombre().equals("")) {
            Emisor.setAttribute("nombre", beanComprobanteEmisor.getNombre());
        }
        /**
         * *
         * Campos del Elemento DomicilioFiscal
         */
        DomicilioFiscal.setAttribute("calle", domicilioFiscal.getCalle());

        // calle above, and municipio, estado, pais and codigoPostal below, are always set
        // untrimmed. Only the five fields between them are optional.
        valorTemporal = domicilioFiscal.getNoExterior() != null ? domicilioFiscal.getNoExterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("noExterior", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getNoInterior() != null ? domicilioFiscal.getNoInterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("noInterior", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getColonia() != null ? domicilioFiscal.getColonia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("colonia", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getLocalidad() != null ? domicilioFiscal.getLocalidad().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("localidad", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getReferencia() != null ? domicilioFiscal.getReferencia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("referencia", valorTemporal);
        }
        DomicilioFiscal.setAttribute("municipio", domicilioFiscal.getMunicipio());
        DomicilioFiscal.setAttribute("estado", domicilioFiscal.getEstado());
        DomicilioFiscal.setAttribute("pais", domicilioFiscal.getPais());
        DomicilioFiscal.setAttribute("codigoPostal", domicilioFiscal.getCodigoPostal());
        // The fiscal address is always attached, even when every optional part is absent. It comes
        // before ExpedidoEn and the regimes inside Emisor.
        Emisor.addContent(DomicilioFiscal);

        // Every ExpedidoEn attribute is optional. The element is attached only when pais is
        // present (below), so without pais the values set here are dropped.
        valorTemporal = expedidoEn.getCalle() != null ? expedidoEn.getCalle().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("calle", valorTemporal);
        }
        valorTemporal = expedidoEn.getNoExterior() != null ? expedidoEn.getNoExterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("noExterior", valorTemporal);
        }
        valorTemporal = expedidoEn.getNoInterior() != null ? expedidoEn.getNoInterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("noInterior", valorTemporal);
        }
        valorTemporal = expedidoEn.getColonia() != null ? expedidoEn.getColonia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("colonia", valorTemporal);
        }
        valorTemporal = expedidoEn.getLocalidad() != null ? expedidoEn.getLocalidad().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("localidad", valorTemporal);
        }
        valorTemporal = expedidoEn.getReferencia() != null ? expedidoEn.getReferencia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("referencia", valorTemporal);
        }
        valorTemporal = expedidoEn.getMunicipio() != null ? expedidoEn.getMunicipio().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("municipio", valorTemporal);
        }
        valorTemporal = expedidoEn.getEstado() != null ? expedidoEn.getEstado().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("estado", valorTemporal);
        }
        valorTemporal = expedidoEn.getCodigoPostal() != null ? expedidoEn.getCodigoPostal().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("codigoPostal", valorTemporal);
        }
        valorTemporal = expedidoEn.getPais() != null ? expedidoEn.getPais().trim() : "";
        if (!valorTemporal.isEmpty()) {
            ExpedidoEn.setAttribute("pais", valorTemporal);
            Emisor.addContent(ExpedidoEn);
        }

        // Writes one RegimenFiscal per entry, in list order, after the addresses. A null list
        // throws here, and an empty one leaves Emisor with no regime.
        for (BeanComprobanteEmisorRegimenFiscal next : regimenesFiscales) {
            Element RegimenFiscal = new Element("RegimenFiscal", cfdi);
            RegimenFiscal.setAttribute("Regimen", next.getRegimen());
            Emisor.addContent(RegimenFiscal);
        }

        /**
         * *
         * Campos del Elemento Receptor
         */
        Receptor.setAttribute("rfc", beanComprobanteReceptor.getRfc());

        valorTemporal = beanComprobanteReceptor.getNombre() != null ? beanComprobanteReceptor.getNombre().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Receptor.setAttribute("nombre", valorTemporal);
        }
        // Same rule as ExpedidoEn: the receptor Domicilio is attached only when pais is given
        // (below).
        valorTemporal = domicilio.getCalle() != null ? domicilio.getCalle().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("calle", valorTemporal);
        }
        valorTemporal = domicilio.getNoExterior() != null ? domicilio.getNoExterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("noExterior", valorTemporal);
        }
        valorTemporal = domicilio.getNoInterior() != null ? domicilio.getNoInterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("noInterior", valorTemporal);
        }
        valorTemporal = domicilio.getColonia() != null ? domicilio.getColonia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("colonia", valorTemporal);
        }

        valorTemporal = domicilio.getLocalidad() != null ? domicilio.getLocalidad().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("localidad", valorTemporal);
        }
        valorTemporal = domicilio.getReferencia() != null ? domicilio.getReferencia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("referencia", valorTemporal);
        }
        valorTemporal = domicilio.getMunicipio() != null ? domicilio.getMunicipio().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("municipio", valorTemporal);
        }
        valorTemporal = domicilio.getEstado() != null ? domicilio.getEstado().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("estado", valorTemporal);
        }
        valorTemporal = domicilio.getCodigoPostal() != null ? domicilio.getCodigoPostal().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("codigoPostal", valorTemporal);
        }
        valorTemporal = domicilio.getPais() != null ? domicilio.getPais().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("pais", valorTemporal);
            Receptor.addContent(Domicilio);
        }

        // Each concept becomes one Concepto, in list order. cantidad is built by string
        // concatenation rather than the money formatter, so it keeps Java's default text for the
        // value.
        for (BeanComprobanteConcepto detalle : beanConceptos) {
            Element Concepto = new Element("Concepto", cfdi);
            Concepto.setAttribute("cantidad", detalle.getCantidad() + "");
            Concepto.setAttribute("unidad", detalle.getUnidad());
            valorTemporal = detalle.getNoIdentificacion() != null ? detalle.getNoIdentificacion().trim() : "";
            if (!valorTemporal.isEmpty()) {
                Concepto.setAttribute("noIdentificacion", valorTemporal);
            }
            // descripcion is trimmed but required: a null description throws and aborts the whole
            // build.
            Concepto.setAttribute("descripcion", detalle.getDescripcion().trim());
            Concepto.setAttribute("valorUnitario", myFormatterImporte.format(detalle.getValorUnitario()));
            Concepto.setAttribute("importe", myFormatterImporte.format(detalle.getImporte()));

            ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera = detalle.getInformacionAduanera();
            BeanComprobanteConceptoCuentaPredial cuentaPredial = detalle.getCuentaPredial();
            InterfaceComplemento complementoConcepto = detalle.getComplementoConcepto();
            ArrayList<BeanComprobanteConceptoParte> parte = detalle.getParte();

            // At most one kind of child is written per concept, in this priority: customs entries,
            // then a cuenta predial with a non-blank number, then a concept complement, then
            // partes. A concept carrying both customs data and partes, for example, gets only the
            // InformacionAduanera elements.
            if (informacionAduanera != null && !informacionAduanera.isEmpty()) {
                for (BeanComprobanteConceptoInformacionAduanera next : informacionAduanera) {
                    Element InformacionAduanera = new Element("InformacionAduanera", cfdi);
                    InformacionAduanera.setAttribute("numero", next.getPedimento());
                    InformacionAduanera.setAttribute("fecha", next.getFechaPedimento());
                    valorTemporal = next.getAduana() != null ? next.getAduana().trim() : "";
                    if (!valorTemporal.isEmpty()) {
                        InformacionAduanera.setAttribute("aduana", valorTemporal);
                    }
                    Concepto.addContent(InformacionAduanera);
                }
            } else if (cuentaPredial != null && (cuentaPredial.getNumero() != null && !cuentaPredial.getNumero().trim().isEmpty())) {
                Element CuentaPredial = new Element("CuentaPredial", cfdi);
                // The number is tested after trimming, but it is written untrimmed.
                CuentaPredial.setAttribute("numero", cuentaPredial.getNumero());
                Concepto.addContent(CuentaPredial);
            } else if (complementoConcepto != null) {
                Element ComplementoConcepto = new Element("ComplementoConcepto", cfdi);
                // The complement supplies its own content, which goes into ComplementoConcepto as
                // given.
                ComplementoConcepto.addContent(complementoConcepto.getElementContent());
                Concepto.addContent(ComplementoConcepto);
            } else if (parte != null && !parte.isEmpty()) {
                for (BeanComprobanteConceptoParte next : parte) {
                    Element Parte = new Element("Parte", cfdi);
                    // Each Parte element carries only its cantidad.
                    Parte.setAttribute("cantidad", next.getCantidad() + "");
                    Concepto.addContent(Parte);
                }
            }
            Conceptos.addContent(Concepto);
        }

        // Retenciones is handled before Traslados, so it comes first inside Impuestos.
        // totalImpuestosRetenidos is read from the bean rather than summed from the entries, so
        // the caller must keep the two consistent.
        ArrayList<BeanComprobanteImpuestosRetencion> retenciones = impuestos.getRetenciones();
        if (retenciones != null && !retenciones.isEmpty()) {
            for (BeanComprobanteImpuestosRetencion next : retenciones) {
                Element Retencion = new Element("Retencion", cfdi);
                Retencion.setAttribute("impuesto", next.getImpuesto());
                Retencion.setAttribute("importe", myFormatterImporte.format(next.getImporte()));
                Retenciones.addContent(Retencion);
            }
            Impuestos.setAttribute("totalImpuestosRetenidos", myFormatterImporte.format(impuestos.getTotalImpuestosRetenidos()));
        }
        // Retenciones has children exactly when the list above was non-empty, so the element and
        // its total appear together or not at all.
        if (Retenciones.getChildren().size() > 0) {
            Impuestos.addContent(Retenciones);
        }
        ArrayList<BeanComprobanteImpuestosTraslado> traslados = impuestos.getTraslados();
        if (traslados != null && !traslados.isEmpty()) {
            for (BeanComprobanteImpuestosTraslado next : traslados) {
                Element Traslado = new Element("Traslado", cfdi);
                Traslado.setAttribute("impuesto", next.getImpuesto());
                // The tasa arrives as text and is parsed before formatting, so 16 is written as
                // 16.00 and 0.16 as 0.16. A non-numeric tasa throws NumberFormatException and the
                // build fails.
                Traslado.setAttribute("tasa", myFormatterImporte.format(Double.parseDouble(next.getTasa())));
                Traslado.setAttribute("importe", myFormatterImporte.format(next.getImporte()));
                Traslados.addContent(Traslado);
            }
            Impuestos.setAttribute("totalImpuestosTrasladados", myFormatterImporte.format(impuestos.getTotalImpuestosTrasladados()));
        }
        if (Traslados.getChildren().size() > 0) {
            Impuestos.addContent(Traslados);
        }

        // Conceptos and Impuestos are attached even when they have no children, which leaves empty
        // elements in the tree.
        Comprobante.addContent(Emisor);
        Comprobante.addContent(Receptor);
        Comprobante.addContent(Conceptos);
        Comprobante.addContent(Impuestos);

        // A comprobante-level complemento follows Emisor, Receptor, Conceptos and Impuestos, as
        // the schema orders them.
        InterfaceComplemento comprobanteComplemento = beanComprobante.getComprobanteComplemento();
        // This is the only place the 3.2 builder adds a Complemento. setTimbreFiscalDigital later
        // finds it and adds the timbre to it rather than creating another.
        if (comprobanteComplemento != null) {
            Element Complemento = new Element("Complemento", cfdi);
            Complemento.addContent(comprobanteComplemento.getElementContent());
            Comprobante.addContent(Complemento);

        }
    }

    /**
     * Applies cadenaoriginal_3_2.xslt from carpetaXSLT to the tree and stores the resulting text
     * in Request, where obtenerSelloDigital reads it. The sello attribute does not exist yet at
     * this point, so the cadena cannot include it.
     */
    public void obtenerCadenaOriginal() throws Exception {
        // A new factory and compiled stylesheet are created on every call; nothing is cached
        // between calls.
        TransformerFactory factory = TransformerFactory.newInstance();

        String cadenaoriginal_3_2 = carpetaXSLT + File.separatorChar + "cadenaoriginal_3_2.xslt";

        Transformer transformer = factory.newTransformer(new StreamSource(cadenaoriginal_3_2));
        Document docComprobante = new Document((Element) Comprobante.clone());
        JDOMSource source = new JDOMSource(docComprobante);
        JDOMResult result = new JDOMResult();
        transformer.transform(source, result);
        // The first result node is cast to Text, so empty output throws IndexOutOfBoundsException
        // and an element as the first node throws ClassCastException. Any later nodes are ignored.
        String cadenaOriginal = ((Text) result.getResult().get(0)).getText();
        Request.setCadenaOriginalDelCFDI(cadenaOriginal);
    }

    public String getCarpetaXSLT() {
        return carpetaXSLT;
    }

    /**
     * Must be called before obtenerCadenaOriginal. The value is used as a folder prefix, joined to
     * the file name with the platform separator.
     */
    public void setCarpetaXSLT(String carpetaXSLT) {
        this.carpetaXSLT = carpetaXSLT;
    }

    /**
     * Signs the cadena stored in Request with the company's private key, then writes the Base64
     * signature as the sello attribute and as SelloCFD. The cadena must already be set, and a
     * repeat call replaces the attribute rather than adding one.
     */
    void obtenerSelloDigital() throws Exception {
        byte[] llave = Request.getEmpresa().getCertificado().getLlave();
        String pass = Request.getEmpresa().getCertificado().getPass();
        InputStream bis = new ByteArrayInputStream(llave);
        // commons-ssl decrypts the key bytes with the password, and getDecryptedBytes yields the
        // unencrypted PKCS#8 form that PKCS8EncodedKeySpec accepts. A null password throws on
        // toCharArray.
        PKCS8Key key = new PKCS8Key(bis, pass.toCharArray());
        PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(key.getDecryptedBytes());
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = kf.generatePrivate(privKeySpec);
        // The 3.2 seal uses SHA1withRSA; the 4.0 seal goes through Utilerias instead.
        Signature instance = Signature.getInstance("SHA1withRSA");
        instance.initSign(privateKey);
        Charset csets = Charset.forName("UTF-8");
        // The cadena is encoded as UTF-8 bytes before signing, so letters such as ñ or accented
        // vowels are signed in their multi-byte UTF-8 form.
        instance.update(csets.encode(Request.getCadenaOriginalDelCFDI()));
        byte[] signature = instance.sign();
        // Uses the same 172-character, empty-separator encoding as the certificate, which gives
        // one unbroken Base64 string.
        String sellodigital = Base64Coder.encodeLines(signature, 0, signature.length, 172, "");
        Comprobante.setAttribute("sello", sellodigital);
        Request.setSelloCFD(sellodigital);
    }

    /**
     * Serializes the comprobante compactly, then Base64-encodes its UTF-8 bytes, so callers
     * receive Base64 text rather than XML and must decode it before parsing.
     */
    public String strXML() throws Exception {
        // Raw format adds no indentation or line breaks, so the text keeps exactly the whitespace
        // in the tree.
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
        String xmlString = outputter.outputString(new Document((Element) Comprobante.clone()));
        // Here encodeLines uses its default line length and separator, so unlike the sello, the
        // result can span several lines.
        xmlString = Base64Coder.encodeLines(xmlString.getBytes("UTF-8"));
        return xmlString;
    }

    /**
     * Adds the timbre to the root's Complemento, appending one when there is none, and stores
     * the timbre's cadena original in cfd. The tfd prefix is already declared on the root.
     */
    void setTimbreFiscalDigital(BeanCFDI cfd, String directorioTrabajo) throws Exception {
        // This timbre uses lowercase noCertificadoSAT, selloSAT, selloCFD and version, unlike the
        // capitalized names of the 4.0 timbre.
        Element TimbreFiscalDigital = new Element("TimbreFiscalDigital", tfd);
        // Looks only in the cfdi namespace, the one creaDOM() uses. A complemento from the builder
        // is reused; otherwise a new one is appended last. Each call appends another timbre.
        Element Complemento = Comprobante.getChild("Complemento", cfdi);
        if (Complemento == null) {
            Complemento = new Element("Complemento", cfdi);
            Comprobante.addContent(Complemento);
        }
        TimbreFiscalDigital.setAttribute("UUID", cfd.getUUID());
        TimbreFiscalDigital.setAttribute("FechaTimbrado", cfd.getFechaTimbrado());
        TimbreFiscalDigital.setAttribute("noCertificadoSAT", cfd.getNoCertificadoSAT());
        TimbreFiscalDigital.setAttribute("selloSAT", cfd.getSelloSAT());
        TimbreFiscalDigital.setAttribute("selloCFD", cfd.getSelloCFD());

        TimbreFiscalDigital.setAttribute("version", cfd.getVersionTFD());
        Complemento.addContent(TimbreFiscalDigital);
        // The timbre's cadena is built from the timbre element alone, using
        // cadenaoriginal_TFD_1_0.xslt from directorioTrabajo.
        cfd.setCadenaOriginalTFD(crearCadenaOriginalTFD(TimbreFiscalDigital, directorioTrabajo));

    }

    /**
     * Wraps a copy of the timbre as the root of its own Document, so the stylesheet sees the
     * timbre as the document root while the original stays inside Complemento. The same rule holds
     * as for the comprobante cadena: the first result node must be Text.
     */
    private String crearCadenaOriginalTFD(Element TimbreFiscalDigital, String directorioTrabajo) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(new StreamSource(directorioTrabajo + File.separatorChar + "cadenaoriginal_TFD_1_0.xslt"));
        JDOMSource source = new JDOMSource(new Document((Element) TimbreFiscalDigital.clone()));
        JDOMResult result = new JDOMResult();
        transformer.transform(source, result);
        return ((Text) result.getResult().get(0)).getText();

    }

    /**
     * Writes the comprobante to rutaArchivo, replacing any existing file: first the three UTF-8
     * BOM bytes, then the XML in XMLOutputter's default format. Try-with-resources closes the
     * stream even when writing fails.
     */
    public void escribirComprobanteEnDisco(String rutaArchivo) throws Exception {
        XMLOutputter out = new XMLOutputter();
        try (FileOutputStream file = new FileOutputStream(rutaArchivo)) {
        // BOM de UTF-8
        byte chb[] = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
        file.write(chb);

        // A clone becomes this Document's root, so the field stays free of a parent and the
        // comprobante can be written again.
        Document docComprobante = new Document((Element) Comprobante.clone());
        out.output(docComprobante, file);
        file.flush();
        }

    }

    /**
     * Returns a deep copy, so changes the caller makes never reach the field. The copy has no
     * parent and can be added to another document.
     */
    public Element getComprobante() {
        return (Element) Comprobante.clone();
    }

}
