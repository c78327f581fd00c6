/*
 * Builds a CFDI 4.0 invoice as a JDOM element tree from a BeanCFDI request. xml_cfdi40 sets state
 * for one call (the amount scale for the currency and the fuel-statement namespace) and then runs
 * crearDOM40. crearDOM40 fills a JAXB Comprobante from the bean, marshals it and then adds
 * complements to the resulting tree. Complements built elsewhere as W3C DOM documents are merged
 * by converting the root to DOM, combining it through Extra2CFDI and converting it back, while
 * complements held on the bean are appended as a Complemento child. Instance fields carry this
 * state from step to step, so one build must finish before another starts on the same object.
 */
package mx.com.telnomex.kernel.cfdi40;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import mx.com.edifact.add.Extra2CFDI;
import mx.com.edifact.xml.Serializer;
import biz.source_code.base64Coder.Base64Coder;
import mx.com.telnomex.kernel.DOMXML;
import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanCfdiRelacionados;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComplementoINE;
import mx.com.telnomex.kernel.bean.BeanComplementoPagos;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoCuentaPredial;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustibleTraslado;
import mx.com.telnomex.kernel.bean.tempimptotals;
import mx.com.telnomex.kernel.cfdi33.CartaPorte20;
import mx.com.telnomex.kernel.util.SerializerUtils;
import mx.gob.sat.cfd4_0.CMetodoPago;
import mx.gob.sat.cfd4_0.CMoneda;
import mx.gob.sat.cfd4_0.CPais;
import mx.gob.sat.cfd4_0.CTipoDeComprobante;
import mx.gob.sat.cfd4_0.CTipoFactor;
import mx.gob.sat.cfd4_0.CUsoCFDI;
import mx.gob.sat.cfd4_0.Comprobante;
import mx.gob.sat.cfd4_0.ObjectFactory;
import mx.gob.sat.hidroyPetro.CSubProductoHYP;
import mx.gob.sat.hidroyPetro.CTipoPermiso;
import mx.gob.sat.hidroyPetro.HidroYPetro;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Document;

/**
 * Keeps the request and the resulting root in instance fields. Callers go through xml_cfdi40,
 * because crearDOM40 relies on the scale and namespace that xml_cfdi40 sets first.
 */
public class XmlCfdi40 {

    /**
     * Scale that getDecimal rounds to: 2 normally and 0 when the currency is XXX. Every xml_cfdi40
     * call resets it, so a value from an earlier build never carries over.
     */
    private int decimal = 2;
    /**
     * Request being built. crearDOM40 reads it and also writes back to it: the certificate serial
     * text and, for series EDC or EDE, an adjusted total.
     */
    private BeanCFDI Request;
    /**
     * Working root of the output. Each DOM round trip that merges a complement replaces it with a
     * new element, so later steps must read this field again instead of keeping an older
     * reference.
     */
    private Element Comprobante;
    /**
     * Each schema-location constant holds a namespace URI and a schema URL separated by a space,
     * which is the pair format xsi:schemaLocation uses. crearDOM40 appends further pairs to a
     * copy, each with a leading space.
     */
    private static final String SCHEMA_LOCATION_CFDI40 = "http://www.sat.gob.mx/cfd/4 http://www.sat.gob.mx/sitio_internet/cfd/4/cfdv40.xsd";
    private static final String SCHEMA_LOCATION_ECC = "http://www.sat.gob.mx/EstadoDeCuentaCombustible http://www.sat.gob.mx/sitio_internet/cfd/EstadoDeCuentaCombustible/ecc11.xsd";
    private static final String SCHEMA_LOCATION_ECC12 = "http://www.sat.gob.mx/EstadoDeCuentaCombustible12 http://www.sat.gob.mx/sitio_internet/cfd/EstadoDeCuentaCombustible/ecc12.xsd";

    /**
     * Appended to whatever xsi:schemaLocation value the root already has, but only for
     * consumo-de-combustibles complements.
     */
    private static final String SCHEMA_LOCATION_CC = "http://www.sat.gob.mx/ConsumoDeCombustibles11 http://www.sat.gob.mx/sitio_internet/cfd/consumodecombustibles/consumodeCombustibles11.xsd";
    private static final String SCHEMA_LOCATION_INE = "http://www.sat.gob.mx/ine http://www.sat.gob.mx/sitio_internet/cfd/ine/ine11.xsd";
    /**
     * Added to the combined schemaLocation when the bean's complement is a BeanComplementoPagos.
     */
    private static final String SCHEMA_LOCATION_PAGOS = "http://www.sat.gob.mx/Pagos http://www.sat.gob.mx/sitio_internet/cfd/Pagos/Pagos10.xsd";

    /**
     * Declared on the root only when a BeanComplementoINE complement is attached.
     */
    private static final Namespace ineNS = Namespace.getNamespace("ine", "http://www.sat.gob.mx/ine");
    /**
     * Namespace of the schemaLocation attribute that the complement branches rewrite on the root.
     */
    private static final Namespace xsiNS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    /**
     * Namespace of the Complemento wrapper element that crearDOM40 creates for the bean's own
     * complement.
     */
    private static final Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/4");
    /**
     * Not final: xml_cfdi40 reassigns it on every call, choosing the ecc11 or ecc12 prefix. Each
     * instance has its own, so builds on other threads don't change it.
     */
    private Namespace eccNS = Namespace.getNamespace("ecc11", "http://www.sat.gob.mx/EstadoDeCuentaCombustible");
    /**
     * Takes the place of the ecc11 namespace when the bean's EDC version is exactly 1.2.
     */
    private static final Namespace eccNS12 = Namespace.getNamespace("ecc12", "http://www.sat.gob.mx/EstadoDeCuentaCombustible12");

    /**
     * Declared on the root together with the Pagos schema pair.
     */
    private static final Namespace pagoNS = Namespace.getNamespace("pago10", "http://www.sat.gob.mx/Pagos");
    /**
     * Copied from the bean in crearDOM40. The value P makes the concept loop write quantity 1 and
     * zero amounts.
     */
    private String tipoDeComprobante;
    /**
     * Fuel-statement version read from the bean. Only the exact text 1.2 selects the 1.2 layout,
     * and any other value gets the 1.1 layout. It must be non-null, because equals is called on
     * it.
     */
    private String versionEdc = "1.1";
    private final Boolean impuestosDeTotalesTemporales = false;
    /**
     * Set by crearDOM40 when the bean's complement class name ends in
     * BeanComplementoEstadoDeCuentaCombustible. It makes the concept loop read the commission
     * concepts instead of the regular ones.
     */
    private boolean isEDC;

    private static final Logger log = LogManager.getLogger();

    public XmlCfdi40() {

    }

    /**
     * Stores the request, derives the per-call settings, builds the tree and returns its root.
     * Moneda and Versionedc on the comprobante must not be null, because both are compared with
     * equals. Exceptions from certificate parsing, enum lookups or year parsing pass straight to
     * the caller.
     */
    public Element xml_cfdi40(BeanCFDI request) throws Exception {
        Request = request;
        this.versionEdc = Request.getBeanComprobante().getVersionedc();

        String moneda = Request.getBeanComprobante().getMoneda();
        // XXX rounds amounts to whole units. With scale 0, a subtotal of 1234.5 becomes 1234 in
        // getDecimal, because DecimalFormat rounds half to even.
        if (moneda.equals("XXX")) {
            this.decimal = 0;
        } else {
            this.decimal = 2;
        }

        // The namespace must be chosen before crearDOM40, because crearComplementoEDC builds every
        // element in eccNS.
        if (versionEdc.equals("1.2")) {
            this.eccNS = eccNS12;
        } else {
            this.eccNS = Namespace.getNamespace("ecc11", "http://www.sat.gob.mx/EstadoDeCuentaCombustible");
        }
        crearDOM40();

        return this.Comprobante;
    }

    /**
     * Fills the JAXB Comprobante attribute by attribute, then marshals it with one of two
     * serializers. After that it attaches complements in a fixed order: Carta Porte 2.0 or 3.0,
     * Pagos 2.0, local taxes, and last the bean's own complement. Optional strings that are blank
     * after trimming are skipped, so the attribute is left out. hasHYP records whether any concept
     * received a HidroYPetro complement, and that decides which serializer is used.
     */
    void crearDOM40() throws Exception {
        boolean hasHYP = false;
        String valorTemporal;
        double valorNumericoTemporal;

        // Starts with the CFDI 4.0 pair. The ECC pair is added just below, and the INE or Pagos
        // pair near the end. Only the complement branches at the end write this string onto the
        // root.
        String schemaLocation = SCHEMA_LOCATION_CFDI40;

        ObjectFactory factory = new ObjectFactory();
        Comprobante comp = factory.createComprobante();

        BeanComprobante beanComprobante = Request.getBeanComprobante();
        // Read again here because crearDOM40 can run without xml_cfdi40; crearComplementoEDC later
        // depends on this value.
        this.versionEdc = beanComprobante.getVersionedc();

        /* Datos de certificado */
        BCertificado certificado = Request.getEmpresa().getCertificado();
        // The certificate bytes are parsed as X.509 so that the serial number can be read. Bytes
        // that do not parse throw a CertificateException out of the build.
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificado.getCertificado()));
        // Encodes the certificate as Base64 in 172-character lines joined by an empty separator,
        // so the attribute gets one unbroken string.
        String stringCertificado = Base64Coder.encodeLines(certificado.getCertificado(), 0, certificado.getCertificado().length, 172, "");
        // The serial number's byte array is read as characters in the platform charset. The
        // resulting text is stored on the bean here and as NoCertificado below.
        Request.getBeanComprobante().setNoCertificado(new String(c.getSerialNumber().toByteArray()));

        InterfaceComplemento comprobanteComplemento = beanComprobante.getComprobanteComplemento();

        this.isEDC = false;
        if (comprobanteComplemento != null) {
            // The complement type is recognised by the end of its class name, so a class with this
            // name in any package matches.
            if (comprobanteComplemento.getClass().getName().endsWith("BeanComplementoEstadoDeCuentaCombustible")) {
                this.isEDC = true;
                if (versionEdc.equals("1.2")) {
                    schemaLocation += " " + SCHEMA_LOCATION_ECC12;
                } else {
                    schemaLocation += " " + SCHEMA_LOCATION_ECC;
                }
            }

        }

        comp.setVersion("4.0");
        valorTemporal = limpiar(beanComprobante.getSerie());
        if (!valorTemporal.isEmpty()) {
            comp.setSerie(valorTemporal);
        }
        valorTemporal = limpiar(beanComprobante.getFolio());
        if (!valorTemporal.isEmpty()) {
            comp.setFolio(valorTemporal);
        }
        // Fecha must follow yyyy-MM-dd'T'kk:mm:ss. If parsing fails, StringToCalendar logs the
        // error and returns null, and Fecha is set to null.
        valorTemporal = limpiar(beanComprobante.getFecha());
        comp.setFecha(StringToCalendar(valorTemporal));
        valorTemporal = limpiar(beanComprobante.getFormaDePago());
        if (null != valorTemporal && !valorTemporal.isEmpty()) {
            comp.setFormaPago(valorTemporal);
        }
        comp.setNoCertificado(new String(c.getSerialNumber().toByteArray()));
        if (!stringCertificado.equals("")) {
            comp.setCertificado(stringCertificado);
        }
        valorTemporal = limpiar(beanComprobante.getCondicionesDePago());
        if (!valorTemporal.isEmpty()) {
            comp.setCondicionesDePago(valorTemporal);
        }
        // SubTotal and Total go through getDecimal and so take the currency scale. Descuento goes
        // through getDecimalDiffCero, so a zero discount is left unset instead of being written as
        // 0.00.
        comp.setSubTotal(getDecimal(beanComprobante.getSubTotal() + ""));
        comp.setDescuento(getDecimalDiffCero(beanComprobante.getDescuento() + ""));
        valorNumericoTemporal = beanComprobante.getTipoCambio();
        // A zero exchange rate leaves TipoCambio out. Any other rate is written as given, except
        // that MXN always gets exactly 1, whatever rate the bean holds.
        if (valorNumericoTemporal != 0.00) {
            if (beanComprobante.getMoneda().equals("MXN")) {
                comp.setTipoCambio(BigDecimal.ONE);
            } else {
                comp.setTipoCambio(BigDecimal.valueOf(valorNumericoTemporal));
            }
        }
        valorTemporal = limpiar(beanComprobante.getMoneda());
        if (!valorTemporal.isEmpty()) {
            // CMoneda.valueOf needs the exact constant name, so an unknown currency code throws
            // IllegalArgumentException and the build stops.
            comp.setMoneda(CMoneda.valueOf(valorTemporal));
        }
        comp.setTotal(getDecimal(beanComprobante.getTotal() + ""));
        this.tipoDeComprobante = beanComprobante.getTipoDeComprobante();
        // CTipoDeComprobante.valueOf throws on an unknown or null type. The raw string is kept in
        // tipoDeComprobante for the concept loop.
        comp.setTipoDeComprobante(CTipoDeComprobante.valueOf(beanComprobante.getTipoDeComprobante()));
        if (beanComprobante.getMetodoDePago() != null && !beanComprobante.getMetodoDePago().isEmpty()) {
            comp.setMetodoPago(CMetodoPago.valueOf(beanComprobante.getMetodoDePago()));
        }
        comp.setLugarExpedicion(beanComprobante.getLugarExpedicion());
        valorTemporal = limpiar(beanComprobante.getConfirmacion());
        if (!valorTemporal.isEmpty()) {
            comp.setConfirmacion(valorTemporal);
        }
        comp.setExportacion(beanComprobante.getExportacion());

        // Informacion Global
        if (beanComprobante.getPeriodicidad() != null) {
            // InformacionGlobal is built only when Periodicidad is present. The year is parsed as
            // a short, so a missing or non-numeric Anio throws NumberFormatException.
            Comprobante.InformacionGlobal infglobal = new Comprobante.InformacionGlobal();
            infglobal.setPeriodicidad(beanComprobante.getPeriodicidad());
            infglobal.setMeses(beanComprobante.getMes());
            infglobal.setAño(Short.parseShort(beanComprobante.getAnio()));
            comp.setInformacionGlobal(infglobal);
        }

        // CFDI Relacionado
        if (beanComprobante.getCfdirelacionados() != null) {
            // One CfdiRelacionados group is added, with one CfdiRelacionado per UUID in the bean's
            // list. The list must not be null; an empty list still gives a group that carries only
            // TipoRelacion.
            BeanCfdiRelacionados beancfdirelacionados = beanComprobante.getCfdirelacionados();
            Comprobante.CfdiRelacionados cfdirelacion = new Comprobante.CfdiRelacionados();
            valorTemporal = limpiar(beancfdirelacionados.getTipoRelacion());
            if (!valorTemporal.isEmpty() && !valorTemporal.equals("")) {
                cfdirelacion.setTipoRelacion(valorTemporal);
            }

            ArrayList cfdirel = beancfdirelacionados.getCfdiRElacionados();
            if (!cfdirel.isEmpty()) {
                Iterator<String> iterator = cfdirel.iterator();
                while (iterator.hasNext()) {
                    Comprobante.CfdiRelacionados.CfdiRelacionado cfdrel = new Comprobante.CfdiRelacionados.CfdiRelacionado();
                    cfdrel.setUUID(iterator.next());
                    cfdirelacion.getCfdiRelacionado().add(cfdrel);
                }
            }
            comp.getCfdiRelacionados().add(cfdirelacion);
        }
        // /CFDI Relacionado

        BeanComprobanteEmisor beanComprobanteEmisor = beanComprobante.getBeanComprobanteEmisor();
        // Nombre is optional: null or empty leaves it out, while Rfc is always set as given.
        Comprobante.Emisor emi = new Comprobante.Emisor();

        if ((beanComprobanteEmisor.getNombre() != null) && !beanComprobanteEmisor.getNombre().equals("")) {
            emi.setNombre(beanComprobanteEmisor.getNombre());
        }

        emi.setRfc(beanComprobanteEmisor.getRfc());

        ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = beanComprobante.getBeanComprobanteEmisor().getRegimenFiscal();
        // Each regimen overwrites the one before it, so only the last entry in the list is
        // written.
        for (BeanComprobanteEmisorRegimenFiscal next : regimenesFiscales) {
            emi.setRegimenFiscal(next.getRegimen());
        }
        comp.setEmisor(emi);

        BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
        Comprobante.Receptor re = new Comprobante.Receptor();
        re.setRfc(beanComprobanteReceptor.getRfc());
        valorTemporal = limpiar(beanComprobanteReceptor.getNombre());
        if (!valorTemporal.isEmpty()) {
            re.setNombre(valorTemporal);
        }

        valorTemporal = limpiar(beanComprobanteReceptor.getUsocfdi());
        if (!valorTemporal.isEmpty() && !valorTemporal.equals("")) {
            // usocfdicat inserts an underscore to form the enum constant name before
            // CUsoCFDI.valueOf looks it up; for example, A12 becomes A_12.
            re.setUsoCFDI(CUsoCFDI.valueOf(usocfdicat(valorTemporal)));
        }

        valorTemporal = limpiar(beanComprobanteReceptor.getNumregidtrib());
        if (!valorTemporal.isEmpty()) {
            re.setNumRegIdTrib(valorTemporal);
        }

        valorTemporal = limpiar(beanComprobanteReceptor.getResidenciafiscal());
        if (!valorTemporal.isEmpty()) {
            // A residence code that CPais does not know is ignored. ResidenciaFiscal is left out
            // and the build goes on.
            try {
                re.setResidenciaFiscal(CPais.valueOf(valorTemporal));
            } catch (IllegalArgumentException ex) {

            }
        }
        // The receptor's postal code is read from its Domicilio object, which must therefore be
        // non-null.
        valorTemporal = limpiar(beanComprobanteReceptor.getDomicilio().getCodigoPostal());
        if (!valorTemporal.isEmpty()) {
            re.setDomicilioFiscalReceptor(valorTemporal);
        }
        valorTemporal = limpiar(beanComprobanteReceptor.getRegimenFiscalReceptor());
        if (!valorTemporal.isEmpty()) {
            re.setRegimenFiscalReceptor(valorTemporal);
        }
        comp.setReceptor(re);

        // One container shared by both branches below; each branch attaches it to comp.
        Comprobante.Conceptos conceptos = new Comprobante.Conceptos();
        // Consumo de combustibles: se genera un concepto fijo de servicio
        if (beanComprobante.hasConsumoDeCombustibles()) {
            // Fuel-consumption statements get a single fixed service concept with fixed amounts in
            // place of any concepts the bean holds. The document-level taxes are fixed as well.
            Comprobante.Conceptos.Concepto partida = new Comprobante.Conceptos.Concepto();
            conceptos.getConcepto().add(partida);
            comp.setConceptos(conceptos);
            partida.setClaveProdServ("84141602");
            partida.setClaveUnidad("E48");
            partida.setUnidad("SERVICIO");
            partida.setNoIdentificacion("C001");
            partida.setDescripcion("SERVICIO DE EMISION DE ESTADO DE EGRESOS");
            partida.setCantidad(BigDecimal.ONE);
            partida.setValorUnitario(getDecimalReal("1.00"));
            partida.setImporte(getDecimalReal("1.00"));
            // An Importe of 1.00 less a Descuento of 1.00 leaves nothing to tax, which matches the
            // Total of 0.00 set at the end of this branch.
            partida.setDescuento(getDecimalReal("1.00"));
            partida.setObjetoImp("02");
            Comprobante.Conceptos.Concepto.Impuestos aImpuestosPartida = new Comprobante.Conceptos.Concepto.Impuestos();
            partida.setImpuestos(aImpuestosPartida);
            Comprobante.Conceptos.Concepto.Impuestos.Traslados aImpuestosPartidaTrasladados = new Comprobante.Conceptos.Concepto.Impuestos.Traslados();
            aImpuestosPartida.setTraslados(aImpuestosPartidaTrasladados);
            Comprobante.Conceptos.Concepto.Impuestos.Traslados.Traslado aImpuestoPartidaTrasladado = new Comprobante.Conceptos.Concepto.Impuestos.Traslados.Traslado();
            aImpuestosPartidaTrasladados.getTraslado().add(aImpuestoPartidaTrasladado);
            // The concept's transferred tax has a base of 0.01 and an amount of 0.00 at rate
            // 0.160000. The document-level Traslado below repeats the same values.
            aImpuestoPartidaTrasladado.setBase(getDecimalReal("0.01"));
            aImpuestoPartidaTrasladado.setImporte(getDecimalReal("0.00"));
            aImpuestoPartidaTrasladado.setImpuesto("002");
            aImpuestoPartidaTrasladado.setTasaOCuota(new BigDecimal("0.160000"));
            aImpuestoPartidaTrasladado.setTipoFactor(CTipoFactor.TASA);
            Comprobante.Impuestos aImpuestos = new Comprobante.Impuestos();
            comp.setImpuestos(aImpuestos);
            Comprobante.Impuestos.Traslados aImpuestosTrasladados = new Comprobante.Impuestos.Traslados();
            aImpuestos.setTotalImpuestosTrasladados(getDecimalReal("0.00"));
            aImpuestos.setTraslados(aImpuestosTrasladados);
            Comprobante.Impuestos.Traslados.Traslado aImpuestoTrasladado = new Comprobante.Impuestos.Traslados.Traslado();
            aImpuestosTrasladados.getTraslado().add(aImpuestoTrasladado);
            aImpuestoTrasladado.setBase(getDecimalReal("0.01"));
            aImpuestoTrasladado.setImporte(getDecimalReal("0.00"));
            aImpuestoTrasladado.setImpuesto("002");
            aImpuestoTrasladado.setTasaOCuota(new BigDecimal("0.160000"));
            aImpuestoTrasladado.setTipoFactor(CTipoFactor.TASA);
            // These override the SubTotal, Descuento and Total taken from the bean earlier: 1.00 −
            // 1.00 + 0.00 gives 0.00.
            comp.setSubTotal(getDecimalReal("1.00"));
            comp.setDescuento(getDecimalReal("1.00"));
            comp.setTotal(getDecimalReal("0.00"));
        } else {
            // Fuel-statement invoices list the commission concepts and all others list the regular
            // concepts. Whichever list is chosen must not be null.
            ArrayList<BeanComprobanteConcepto> beanConceptos = this.isEDC ? beanComprobante.getBeanConceptosComisiones()
                    : beanComprobante.getBeanConceptos();

            for (BeanComprobanteConcepto detalle : beanConceptos) {
                Comprobante.Conceptos.Concepto partida = new Comprobante.Conceptos.Concepto();
                partida.setClaveProdServ(detalle.getClaveprodserv());
                // Comprobantes of type P carry quantity 1 and a zero unit value and amount,
                // whatever the bean holds.
                if (tipoDeComprobante.equals("P")) {
                    partida.setCantidad(BigDecimal.ONE);
                } else {
                    // getDecimalReal pads the double's text to at least two decimals: 3.0 becomes
                    // 3.00, and 1.0E7 becomes 10000000.00.
                    partida.setCantidad(getDecimalReal(String.valueOf(detalle.getCantidad())));
                }
                partida.setClaveUnidad(detalle.getClaveunidad());
                partida.setUnidad(detalle.getUnidad());
                valorTemporal = limpiar(detalle.getNoIdentificacion());
                if (!valorTemporal.isEmpty()) {
                    partida.setNoIdentificacion(valorTemporal);
                }
                if (detalle.getDescripcion() != null) {
                    // Pipes become spaces, runs of spaces collapse to one, and the ends are
                    // trimmed, so A|B  C becomes A B C.
                    partida.setDescripcion(detalle.getDescripcion().replaceAll("\\|", " ").replaceAll(" +", " ").trim());
                }
                if (tipoDeComprobante.equals("P")) {
                    partida.setValorUnitario(BigDecimal.ZERO);
                    partida.setImporte(BigDecimal.ZERO);
                } else {
                    partida.setValorUnitario(getDecimalReal(String.valueOf(detalle.getValorUnitario())));
                    partida.setImporte(getDecimalReal(String.valueOf(detalle.getImporte())));
                }

                // A zero or unreadable discount leaves Descuento off the concept.
                partida.setDescuento(getDecimalDiffCero(detalle.getDescuento() + ""));
                partida.setObjetoImp(detalle.getObjetoImp());

                // Elementos opcionales
                Comprobante.Conceptos.Concepto.Impuestos imppart = new Comprobante.Conceptos.Concepto.Impuestos();
                // The Impuestos holder is attached to the concept only if it ends up holding
                // traslados or retenciones, which is checked after both loops.
                ArrayList<BeanComprobanteImpuestosTraslado> impuestopartida_traslado = detalle
                        .getImpuestosconceptotraslado();
                if (impuestopartida_traslado != null) {
                    if (!impuestopartida_traslado.isEmpty()) {
                        Iterator<BeanComprobanteImpuestosTraslado> iteratorTraslados = detalle
                                .getImpuestosconceptotraslado().iterator();
                        Comprobante.Conceptos.Concepto.Impuestos.Traslados trasladost = new Comprobante.Conceptos.Concepto.Impuestos.Traslados();
                        while (iteratorTraslados.hasNext()) {
                            Comprobante.Conceptos.Concepto.Impuestos.Traslados.Traslado trasl = new Comprobante.Conceptos.Concepto.Impuestos.Traslados.Traslado();
                            BeanComprobanteImpuestosTraslado next = iteratorTraslados.next();
                            // Base is written from the double's exact decimal form and is not
                            // rescaled.
                            trasl.setBase(BigDecimal.valueOf(next.getBase()));
                            trasl.setImpuesto(next.getImpuesto());
                            // The factor text is upper-cased to match the CTipoFactor constant
                            // name; for example, Tasa becomes TASA.
                            trasl.setTipoFactor(CTipoFactor.valueOf(next.getTipofactor().toUpperCase()));
                            // Only the exact spelling Exento skips TasaOCuota and Importe. Any
                            // other factor needs a rate string that BigDecimal can parse.
                            if (!next.getTipofactor().equals("Exento")) {
                                trasl.setTasaOCuota(new BigDecimal(next.getTasa()));
                                trasl.setImporte(getDecimalReal(String.valueOf(next.getImporte())));
                            }
                            trasladost.getTraslado().add(trasl);
                        }
                        if (!trasladost.getTraslado().isEmpty()) {
                            imppart.setTraslados(trasladost);
                        }
                    }
                }
                ArrayList<BeanComprobanteImpuestosRetencion> impuestopartida_retencion = detalle
                        .getImpuestosconceptoretencion();
                if (impuestopartida_retencion != null) {
                    if (!impuestopartida_retencion.isEmpty()) {
                        Iterator<BeanComprobanteImpuestosRetencion> iteratorRetenciones = detalle
                                .getImpuestosconceptoretencion().iterator();
                        Comprobante.Conceptos.Concepto.Impuestos.Retenciones retenidospart = new Comprobante.Conceptos.Concepto.Impuestos.Retenciones();
                        while (iteratorRetenciones.hasNext()) {
                            Comprobante.Conceptos.Concepto.Impuestos.Retenciones.Retencion retsl = new Comprobante.Conceptos.Concepto.Impuestos.Retenciones.Retencion();
                            BeanComprobanteImpuestosRetencion nextRetencion = iteratorRetenciones.next();
                            retsl.setBase(BigDecimal.valueOf(nextRetencion.getBase()));
                            retsl.setImpuesto(nextRetencion.getImpuesto());
                            retsl.setTipoFactor(CTipoFactor.valueOf(nextRetencion.getTipofactor().toUpperCase()));
                            retsl.setTasaOCuota(new BigDecimal(String.valueOf(nextRetencion.getTasa())));
                            // Retention amounts keep the double's own decimal form, so 10.5 stays
                            // 10.5. Traslado amounts, by contrast, are padded to two decimals.
                            retsl.setImporte(BigDecimal.valueOf(nextRetencion.getImporte()));
                            retenidospart.getRetencion().add(retsl);
                        }
                        if (!retenidospart.getRetencion().isEmpty()) {
                            imppart.setRetenciones(retenidospart);
                        }
                    }

                }

                if (imppart.getRetenciones() != null || imppart.getTraslados() != null) {
                    partida.setImpuestos(imppart);
                }

                ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera = detalle
                        .getInformacionAduanera();
                BeanComprobanteConceptoCuentaPredial cuentaPredial = detalle.getCuentaPredial();

                // Customs entries win: when any are present, no CuentaPredial is written for that
                // concept. Otherwise a non-blank predial number adds one CuentaPredial.
                if ((informacionAduanera != null && !informacionAduanera.isEmpty())) {
                    for (Iterator<BeanComprobanteConceptoInformacionAduanera> it = informacionAduanera
                            .iterator(); it.hasNext();) {
                        BeanComprobanteConceptoInformacionAduanera next = it.next();
                        List<Comprobante.Conceptos.Concepto.InformacionAduanera> aduanas = partida.getInformacionAduanera();
                        Comprobante.Conceptos.Concepto.InformacionAduanera ifadua = new Comprobante.Conceptos.Concepto.InformacionAduanera();
                        ifadua.setNumeroPedimento(next.getPedimento());
                        aduanas.add(ifadua);
                    }
                } else if (cuentaPredial != null && cuentaPredial.getNumero() != null
                        && !cuentaPredial.getNumero().trim().isEmpty()) {
                    Comprobante.Conceptos.Concepto.CuentaPredial cupre = new Comprobante.Conceptos.Concepto.CuentaPredial();
                    cupre.setNumero(cuentaPredial.getNumero());
                    partida.getCuentaPredial().add(cupre);
                }

                // HidroYPetro is added only for comprobante types other than P, T and N, only for
                // the three product keys in esClaveHidro, and only when a subproduct is given.
                if (!esTipoNoValido(beanComprobante.getTipoDeComprobante())
                        && esClaveHidro(detalle.getClaveprodserv())
                        && (detalle.getSubproducto_hyp()!=null && !detalle.getSubproducto_hyp().isEmpty())) {
                    HidroYPetro compHidroYPetro = new mx.gob.sat.hidroyPetro.ObjectFactory().createHidroYPetro();
                    compHidroYPetro.setVersion("1.0");

                    try {
                        // formatearClave turns a key such as AB12 into AB_12 for the enum lookup.
                        // A value missing from the catalog, or a blank one, throws; the error is
                        // printed and TipoPermiso stays unset.
                        compHidroYPetro.setTipoPermiso(CTipoPermiso.valueOf(formatearClave(detalle.getTipo_permiso())));
                    } catch (Exception e) {
                        System.out.println("El valor TipoPermiso no se encuentra en el catalogo de CTipoPermiso");
                    }
                    try {
                        compHidroYPetro.setNumeroPermiso(detalle.getNumero_permiso());
                    } catch (Exception e) {
                        System.out.println("El valor NumeroPermiso es requerido pero se manda vacio o null");
                    }
                    compHidroYPetro.setClaveHYP(detalle.getClaveprodserv());
                    try {
                        // Same handling as TipoPermiso: a lookup failure is printed and
                        // SubProductoHYP stays unset, while the complement is still added.
                        compHidroYPetro.setSubProductoHYP(
                                CSubProductoHYP.valueOf(formatearClave(detalle.getSubproducto_hyp())));
                    } catch (Exception e) {
                        System.out.println("El valor SubProductoHYP no se encuentra en el catalogo de CSubProductoHYP");
                    }

                    // ComplementoConcepto is created on first use, and the HidroYPetro object is
                    // then appended to its any-list.
                    if (partida.getComplementoConcepto() == null) {
                        partida.setComplementoConcepto(new Comprobante.Conceptos.Concepto.ComplementoConcepto());
                    }

                    partida.getComplementoConcepto().getAny().add(compHidroYPetro);

                    // Marks the whole document so that it is marshalled with SerializerUtils
                    // instead of Serializer.
                    hasHYP = true;
                }

                // Exceptions while copying the third-party data are printed and not rethrown. The
                // concept is still added, possibly without ACuentaTerceros.
                try {
                    // A cuenta de terceros
                    if (detalle.getConceptoTerceros() !=null) {
                        Comprobante.Conceptos.Concepto.ACuentaTerceros Aterceros = new Comprobante.Conceptos.Concepto.ACuentaTerceros();
                        Aterceros.setNombreACuentaTerceros(detalle.getConceptoTerceros().getNombreACuentaTerceros());
                        Aterceros.setRfcACuentaTerceros(detalle.getConceptoTerceros().getRfcACuentaTerceros());
                        Aterceros.setDomicilioFiscalACuentaTerceros(detalle.getConceptoTerceros().getDomicilioFiscalACuentaTerceros());
                        Aterceros.setRegimenFiscalACuentaTerceros(detalle.getConceptoTerceros().getRegimenFiscalACuentaTerceros());
                        partida.setACuentaTerceros(Aterceros);
                    }
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }

                conceptos.getConcepto().add(partida);
            }

            comp.setConceptos(conceptos);

            if (impuestosDeTotalesTemporales) {
                HashMap<String, tempimptotals> mapimps = beanComprobante.getBeanhastempimp();
                Comprobante.Impuestos imp = new Comprobante.Impuestos();
                Comprobante.Impuestos.Retenciones rets = new Comprobante.Impuestos.Retenciones();
                Comprobante.Impuestos.Traslados tras = new Comprobante.Impuestos.Traslados();
                BigDecimal tt = BigDecimal.ZERO;
                BigDecimal rt = BigDecimal.ZERO;
                for (Map.Entry<String, tempimptotals> entry : mapimps.entrySet()) {
                    tempimptotals tips = entry.getValue();
                    if (tips.getTipo().equals("T")) {
                        Comprobante.Impuestos.Traslados.Traslado tra = new Comprobante.Impuestos.Traslados.Traslado();
                        tra.setImpuesto(tips.getImpuesto());
                        tra.setTasaOCuota(new BigDecimal(tips.getTasa()));
                        tra.setImporte(getDecimalReal(String.valueOf(tips.getImporte()), 2));
                        tra.setTipoFactor(CTipoFactor.valueOf(tips.getTipofactor().toUpperCase()));
                        tra.setBase(getDecimalReal(tips.getBase() + "", 2));
                        tras.getTraslado().add(tra);
                        tt = tt.add(tips.getImporte());
                        imp.setTotalImpuestosTrasladados(tt);
                    } else {
                        Comprobante.Impuestos.Retenciones.Retencion ret = new Comprobante.Impuestos.Retenciones.Retencion();
                        ret.setImporte(getDecimal(String.valueOf(tips.getImporte())));
                        ret.setImpuesto(tips.getImpuesto());
                        rets.getRetencion().add(ret);
                        rt = rt.add(tips.getImporte());
                        imp.setTotalImpuestosRetenidos(rt);
                    }
                }
                if (!tras.getTraslado().isEmpty()) {
                    imp.setTraslados(tras);
                }
                if (!tras.getTraslado().isEmpty() || !rets.getRetencion().isEmpty()) {
                    comp.setImpuestos(imp);
                }
            } else {
                // Document-level taxes are copied from the bean's Impuestos instead of being
                // summed from the concepts, and both totals come from the bean's own total fields.
                if (beanComprobante.getImpuestos() != null) {
                    BeanComprobanteImpuestos impuestos = beanComprobante.getImpuestos();
                    ArrayList<BeanComprobanteImpuestosRetencion> retenciones = impuestos.getRetenciones();
                    Comprobante.Impuestos imp = new Comprobante.Impuestos();
                    Comprobante.Impuestos.Retenciones rets = new Comprobante.Impuestos.Retenciones();
                    if (retenciones != null) {
                        if (!retenciones.isEmpty()) {
                            for (BeanComprobanteImpuestosRetencion next : retenciones) {
                                Comprobante.Impuestos.Retenciones.Retencion ret = new Comprobante.Impuestos.Retenciones.Retencion();
                                // Retention amounts and their total go through getDecimal and so
                                // follow the currency scale. Traslado amounts and bases below are
                                // always rounded half-up to two decimals.
                                ret.setImporte(getDecimal(String.valueOf(next.getImporte())));
                                ret.setImpuesto(next.getImpuesto());
                                rets.getRetencion().add(ret);
                            }
                            imp.setTotalImpuestosRetenidos(getDecimal(String.valueOf(impuestos.getTotalImpuestosRetenidos())));
                        }
                    }
                    if (!rets.getRetencion().isEmpty()) {
                        imp.setRetenciones(rets);
                    }

                    ArrayList<BeanComprobanteImpuestosTraslado> traslados = impuestos.getTraslados();
                    Comprobante.Impuestos.Traslados tras = new Comprobante.Impuestos.Traslados();
                    if (traslados != null) {
                        if (!traslados.isEmpty()) {
                            for (BeanComprobanteImpuestosTraslado next : traslados) {
                                Comprobante.Impuestos.Traslados.Traslado tra = new Comprobante.Impuestos.Traslados.Traslado();
                                tra.setImpuesto(next.getImpuesto());
                                // The rate is parsed from the bean's string exactly as given, so
                                // 0.160000 keeps its six decimals.
                                tra.setTasaOCuota(new BigDecimal(next.getTasa()));
                                tra.setImporte(getDecimalReal(String.valueOf(next.getImporte()), 2));
                                tra.setTipoFactor(CTipoFactor.valueOf(next.getTipofactor().toUpperCase()));
                                tra.setBase(getDecimalReal(next.getBase() + "", 2));
                                tras.getTraslado().add(tra);
                            }
                            imp.setTotalImpuestosTrasladados(
                                    getDecimal(String.valueOf(impuestos.getTotalImpuestosTrasladados())));
                        }
                    }

                    if (!tras.getTraslado().isEmpty()) {
                        imp.setTraslados(tras);
                    }
                    // Impuestos is attached whenever the bean supplied either list, even an empty
                    // one. Retenciones and Traslados are attached as children only when they have
                    // entries.
                    if (traslados != null || retenciones != null) {
                        comp.setImpuestos(imp);
                    }
                } else {
                    // Without a bean Impuestos, no document-level tax element is set, and the
                    // totals check below then counts zero tax.
                    System.out.println("partidas sin impuestos!");
                }
                /* validacion de los Totales del CFDI */
                BigDecimal vt = getDecimalCero(comp.getSubTotal());
                // Recomputes the total as SubTotal − Descuento − retained + transferred, treating
                // any missing value as zero.
                BigDecimal vd = getDecimalCero(comp.getDescuento());
                BigDecimal vir = BigDecimal.ZERO;
                BigDecimal vit = BigDecimal.ZERO;
                if (comp.getImpuestos() != null) {
                    vir = getDecimalCero(comp.getImpuestos().getTotalImpuestosRetenidos());
                    vit = getDecimalCero(comp.getImpuestos().getTotalImpuestosTrasladados());
                }
                // For example, a SubTotal of 100.00 with no discount, no retention and 16.00
                // transferred gives 116.00.
                BigDecimal valitot = vt.subtract(vd).subtract(vir).add(vit);
                // Only series EDC and EDE are adjusted, and only when the computed total exceeds
                // the total already set by exactly one cent. A Total of 115.99 against a computed
                // 116.00 is raised to 116.00 both here and in the bean. A cent in the other
                // direction is left as it is.
                if ("EDC".equals(comp.getSerie()) || "EDE".equals(comp.getSerie())) {
                    BigDecimal total = comp.getTotal();
                    BigDecimal subs = valitot.subtract(total);
                    BigDecimal unCentavo = new BigDecimal("0.01");
                    // compareTo ignores scale, so a difference of 0.010 also counts as one cent.
                    if (subs.compareTo(unCentavo) == 0) {
                        comp.setTotal(valitot);
                        this.Request.getBeanComprobante().setTotal(valitot);
                        System.out.println("se ajusta total");
                    }
                }
            }
        }
        // MARSHALL DE COMPROBANTE
        if (hasHYP) {
            // The root of the marshalled document becomes the working tree that the complement
            // steps below extend.
            this.Comprobante = buildComprobanteConHYP(comp).getRootElement();
        } else {
            this.Comprobante = buildComprobante(comp).getRootElement();
        }

        // Complemento Carta Porte 2.0
        if (Request.getComplemtoCartaPorte() !=null) {
            // Only version 2.0 with Mercancias present is built here; version 3.0 is handled by
            // the next block. A non-null Carta Porte complement must have a non-null version
            // whenever Mercancias is set.
            if(Request.getComplemtoCartaPorte().getMercancias() != null && Request.getComplemtoCartaPorte().getVersion().equals("2.0")) {
                CartaPorte20 cartaporte = new CartaPorte20();
                org.w3c.dom.Document documentoCartaPorte = cartaporte.buildComplemento(Request);
                Extra2CFDI extra2Cfdi = new Extra2CFDI(Extra2CFDI.CfdiElementType.COMPLEMENTO);
                // Extra2CFDI works on W3C DOM, so the current document is converted to DOM, merged
                // with the complement document, and converted back. The new root then replaces
                // this.Comprobante.
                org.w3c.dom.Document document = getDocument(this.Comprobante.getDocument());
                document = extra2Cfdi.generate(document, documentoCartaPorte);
                this.Comprobante = getDocumentjdom(document).getRootElement();
            }
        }

        // Complemento Carta Porte 3.0
        if (Request.getComplemtoCartaPorte() !=null) {
            // Same DOM round trip as for 2.0, but with the 3.0 builder; each build gets at most
            // one of the two.
            if(Request.getComplemtoCartaPorte().getMercancias() != null && Request.getComplemtoCartaPorte().getVersion().equals("3.0")) {
                CartaPorte30 cartaporte = new CartaPorte30();
                org.w3c.dom.Document documentoCartaPorte = cartaporte.buildComplemento(Request);
                Extra2CFDI extra2Cfdi = new Extra2CFDI(Extra2CFDI.CfdiElementType.COMPLEMENTO);
                org.w3c.dom.Document document = getDocument(this.Comprobante.getDocument());
                document = extra2Cfdi.generate(document, documentoCartaPorte);
                this.Comprobante = getDocumentjdom(document).getRootElement();
            }
        }

        // Complemento Pagos 2.0
        if (Request.getBeanComprobante().getTipoDeComprobante().equals("P") && Request.getComplementoPagos20() !=null && Request.getComplementoPagos20().getPagos() != null) {
                // Pagos 2.0 is merged only for type P with a non-null Pagos list. It uses the same
                // DOM round trip, so it extends the tree left by any Carta Porte step.
                Pagos20 pagos20 = new Pagos20();
                org.w3c.dom.Document documentopago = pagos20.buildComplemento(Request);
                Extra2CFDI extra2Cfdi = new Extra2CFDI(Extra2CFDI.CfdiElementType.COMPLEMENTO);
                org.w3c.dom.Document document = getDocument(this.Comprobante.getDocument());
                document = extra2Cfdi.generate(document, documentopago);
                this.Comprobante = getDocumentjdom(document).getRootElement();
        }

        // Complemento impuestos locales
        if (Request.getComplementoImpoLocal() !=null) {
            // An empty version string skips the local-tax complement. A non-empty one builds it
            // and merges it the same way.
            if(!Request.getComplementoImpoLocal().getVersion().isEmpty()){
                CImpuestosLocales imputLocal = new CImpuestosLocales();
                org.w3c.dom.Document docImpuLocal = imputLocal.buildComplemento(Request);
                Extra2CFDI extra2Cfdi = new Extra2CFDI(Extra2CFDI.CfdiElementType.COMPLEMENTO);
                org.w3c.dom.Document document = getDocument(this.Comprobante.getDocument());
                document = extra2Cfdi.generate(document, docImpuLocal);
                this.Comprobante = getDocumentjdom(document).getRootElement();
            }
        }

        // The bean's own complement is appended last, inside a new cfdi:Complemento element placed
        // after the root's existing children.
        if (comprobanteComplemento != null) {
            Element Complemento = new Element("Complemento", cfdi);
            if (comprobanteComplemento.getClass().getName().endsWith("BeanComplementoEstadoDeCuentaCombustible")) {
                // For EDC, the schemaLocation built at the start, which already holds the ECC
                // pair, is written to the root. setAttribute replaces any existing attribute with
                // the same name and namespace.
                Comprobante.removeAttribute("schemaLocation");
                Comprobante.setAttribute(new Attribute("schemaLocation", schemaLocation, xsiNS));
                Comprobante.addNamespaceDeclaration(eccNS);

                Element crearComplementoEDC = crearComplementoEDC(
                        (BeanComplementoEstadoDeCuentaCombustible) comprobanteComplemento);
                if (crearComplementoEDC != null) {
                    Complemento.addContent(crearComplementoEDC);
                    Comprobante.addContent(Comprobante.getChildren().size(), Complemento);
                } else {
                    // When the builder returns null, no Complemento is attached and a note is left
                    // in the request's log.
                    Request.setLog("No se incluir el complemento Estado de Cuenta Combustible");
                }

            } else if (comprobanteComplemento.getClass().getName().endsWith("BeanComplementoINE")) {
                // The INE pair is added to the same string, which holds only the CFDI 4.0 pair at
                // this point, because the ECC pair is added only for EDC.
                schemaLocation += " " + SCHEMA_LOCATION_INE;
                Comprobante.removeAttribute("schemaLocation");
                Comprobante.setAttribute(new Attribute("schemaLocation", schemaLocation, xsiNS));
                Comprobante.addNamespaceDeclaration(ineNS);

                Element crearComplementoINE = crearComplementoINE((BeanComplementoINE) comprobanteComplemento);
                if (crearComplementoINE != null) {
                    Complemento.addContent(crearComplementoINE);
                    Comprobante.addContent(Comprobante.getChildren().size(), Complemento);
                } else {
                    Request.setLog("No se incluir el complemento INE");
                }

            } else if (comprobanteComplemento.getClass().getName().endsWith("BeanComplementoPagos")) {
                schemaLocation += " " + SCHEMA_LOCATION_PAGOS;
                Comprobante.removeAttribute("schemaLocation");
                Comprobante.setAttribute(new Attribute("schemaLocation", schemaLocation, xsiNS));
                Comprobante.addNamespaceDeclaration(pagoNS);

                Element crearComplementoPagos = crearComplementoPagos((BeanComplementoPagos) comprobanteComplemento);
                if (crearComplementoPagos != null) {
                    Complemento.addContent(crearComplementoPagos);
                    Comprobante.addContent(Comprobante.getChildren().size(), Complemento);
                } else {
                    Request.setLog("No se incluir el complemento Pagos");
                }

            } else {
                Element elementContent = comprobanteComplemento.getElementContent();
                // Any other complement supplies a ready element. For consumo-de-combustibles
                // classes, the namespace is declared and its pair is appended to the root's
                // current xsi:schemaLocation value.
                if (comprobanteComplemento.getClass().getName().endsWith("ComplementoConsumoCombustibles")) {
                    Namespace cc = Namespace.getNamespace("consumodecombustibles11",
                            "http://www.sat.gob.mx/ConsumoDeCombustibles11");
                    Comprobante.addNamespaceDeclaration(cc);

                    Attribute schemaLocationAttr = Comprobante.getAttribute("schemaLocation", xsiNS);
                    schemaLocationAttr.setValue(schemaLocationAttr.getValue() + " " + SCHEMA_LOCATION_CC);
                }
                Complemento.addContent(elementContent);
                Comprobante.addContent(Comprobante.getChildren().size(), Complemento);
            }
        }

    }

    /**
     * Marshals with Serializer after setting the CFDI 4.0 schemaLocation, then converts the DOM
     * result to JDOM. On a JAXB or parser error it prints the message and returns null.
     */
    private org.jdom.Document buildComprobante(Comprobante comp) {
        Serializer serializer = new Serializer();
        org.jdom.Document xmldoc = null;
        try {
            serializer.setSchemaLocation(SCHEMA_LOCATION_CFDI40);
            xmldoc = getDocumentjdom(serializer.serialize(comp, false));
        } catch (JAXBException ex) {
            System.out.println(ex.getMessage());
        } catch (ParserConfigurationException ex) {
            System.out.println(ex.getMessage());
        }
        return xmldoc;
    }

    /**
     * Trims the value and inserts an underscore between each run of capitals and the digits after
     * it, so AB12 becomes AB_12. Null or blank input returns the empty string, which no enum
     * constant matches, so valueOf then throws.
     */
    private String formatearClave(String valor) {
        if (valor != null && !valor.trim().isEmpty()) {
            valor = valor.trim();
            return valor.replaceAll("([A-Z]+)(\\d+)", "$1_$2");
        }
        return "";
    }

    /**
     * Like buildComprobante, but marshals with SerializerUtils and sets no schemaLocation here.
     * Failures are printed and give null.
     */
    private org.jdom.Document buildComprobanteConHYP(Comprobante comp) {
        SerializerUtils aSerializer = new SerializerUtils();
        org.jdom.Document xmldoc = null;
        try {
            xmldoc = getDocumentjdom(aSerializer.serialize(comp, true, false));
        } catch (JAXBException ex) {
            System.out.println(ex.getMessage());
        } catch (ParserConfigurationException ex) {
            System.out.println(ex.getMessage());
        }
        return xmldoc;
    }

    /**
     * Trims the value and turns null into the empty string, so callers can test isEmpty without
     * checking for null first.
     */
    private String limpiar(String valor) {
        return (valor != null) ? valor.trim() : "";
    }

    /**
     * Parses local date-time text, with hours written 1–24 (kk), into an XMLGregorianCalendar.
     * Parse and factory errors are logged and give null. SimpleDateFormat is lenient by default,
     * so out-of-range fields roll over instead of failing.
     */
    private XMLGregorianCalendar StringToCalendar(String fecha) {
        try {
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss").parse(fecha));
            XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
            // Clearing the timezone means no offset is written, so the value stays a local time.
            calendar.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            calendar.setFractionalSecond(BigDecimal.ZERO);
            return calendar;
        } catch (ParseException ex) {
            log.error(ex);
            return null;
        } catch (DatatypeConfigurationException ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Serializes a DOM document to a string with a default identity Transformer, setting no output
     * properties.
     */
    public static String getStringFromDocument(org.w3c.dom.Document doc) throws TransformerException {
        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.transform(domSource, result);
        return writer.toString();
    }

    /**
     * Converts a W3C DOM document into a JDOM document; used after each Extra2CFDI merge.
     */
    private org.jdom.Document getDocumentjdom(org.w3c.dom.Document document) {
        DOMBuilder domBuilder = new DOMBuilder();
        return domBuilder.build(document);
    }

    /**
     * Converts JDOM to W3C DOM for Extra2CFDI. On a JDOMException it logs at SEVERE and returns
     * null.
     */
    private org.w3c.dom.Document getDocument(org.jdom.Document documentjDOM) {
        try {
            DOMOutputter domOutputter = new DOMOutputter();
            return domOutputter.output(documentjDOM);
        } catch (JDOMException ex) {
            java.util.logging.Logger.getLogger(DOMXML.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Makes the CUsoCFDI constant name by inserting an underscore after the first two characters
     * when the code is longer than three, or after the first character otherwise: AB12 gives AB_12
     * and A12 gives A_12. String.replace changes every occurrence of that prefix, not only the
     * first.
     */
    private String usocfdicat(String valor) {
        String resul;
        if (valor.length() > 3) {
            resul = valor.replace(valor.substring(0, 2), valor.substring(0, 2) + "_");
        } else {
            resul = valor.replace(valor.substring(0, 1), valor.substring(0, 1) + "_");
        }
        return resul;
    }

    /**
     * Builds the fuel-statement element by hand in eccNS, whose prefix xml_cfdi40 chose. Attribute
     * names depend on versionEdc: 1.2 writes TipoCombustible and TasaOCuota and leaves out TAR,
     * while any other version writes NoIdentificacion and TasaoCuota. SubTotal, Cantidad and
     * Importe are written through their default toString form.
     */
    private Element crearComplementoEDC(BeanComplementoEstadoDeCuentaCombustible edc) {
        Locale prefPaisMX = new Locale("es", "MX");
        // Total uses the es-MX format with pattern #0.00####, which keeps two to six decimals:
        // 1234.5 gives 1234.50 and 1.1234567 gives 1.123457.
        DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterImporte.applyPattern("#0.00####");
        Element EstadoDeCuentaCombustible = new Element("EstadoDeCuentaCombustible", eccNS);
        Element Conceptos = new Element("Conceptos", eccNS);
        EstadoDeCuentaCombustible.setAttribute("TipoOperacion", edc.getTipoOperacion());
        EstadoDeCuentaCombustible.setAttribute("NumeroDeCuenta", edc.getNumeroDeCuenta());
        EstadoDeCuentaCombustible.setAttribute("SubTotal", edc.getSubTotal() + "");
        EstadoDeCuentaCombustible.setAttribute("Total", myFormatterImporte.format(edc.getTotal().doubleValue()));
        EstadoDeCuentaCombustible.setAttribute("Version", edc.getVersion());
        ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptosEDC = edc.getConceptosEDC();
        for (BeanConceptoEstadoDeCuentaCombustible concepto : conceptosEDC) {
            Element ConceptoEstadoDeCuentaCombustible = new Element("ConceptoEstadoDeCuentaCombustible", eccNS);
            ConceptoEstadoDeCuentaCombustible.setAttribute("Identificador", concepto.getIdentificador());
            ConceptoEstadoDeCuentaCombustible.setAttribute("Fecha", concepto.getFecha());
            ConceptoEstadoDeCuentaCombustible.setAttribute("Rfc", concepto.getRfc());
            ConceptoEstadoDeCuentaCombustible.setAttribute("ClaveEstacion", concepto.getClaveEstacion());
            ConceptoEstadoDeCuentaCombustible.setAttribute("Cantidad", concepto.getCantidad() + "");
            ConceptoEstadoDeCuentaCombustible.setAttribute("NombreCombustible", concepto.getNombreCombustible());
            ConceptoEstadoDeCuentaCombustible.setAttribute("FolioOperacion", concepto.getFolioOperacion());
            ConceptoEstadoDeCuentaCombustible.setAttribute("ValorUnitario",
                    getDecimalReal(String.valueOf(concepto.getValorUnitario()), 3) + "");
            ConceptoEstadoDeCuentaCombustible.setAttribute("Importe", concepto.getImporte() + "");
            // Unidad is written only when TAR is present, even under 1.2, where TAR itself is not
            // written.
            if (concepto.getTar() != null) {
                if (!this.versionEdc.equals("1.2")) {
                    ConceptoEstadoDeCuentaCombustible.setAttribute("TAR", concepto.getTar());
                }
                ConceptoEstadoDeCuentaCombustible.setAttribute("Unidad", concepto.getUnidad() + "");
            }

            if (this.versionEdc.equals("1.2")) {
                ConceptoEstadoDeCuentaCombustible.setAttribute("TipoCombustible", concepto.getTipoCombustible() + "");
            } else {
                ConceptoEstadoDeCuentaCombustible.setAttribute("NoIdentificacion", concepto.getTipoCombustible() + "");
            }
            ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados = concepto.getTraslados();
            // A non-null traslado list always produces a Traslados element, even when the list is
            // empty.
            if (traslados != null) {
                Element Traslados = new Element("Traslados", eccNS);
                for (BeanConceptoEstadoDeCuentaCombustibleTraslado traslado : traslados) {
                    Element Traslado = new Element("Traslado", eccNS);
                    Traslado.setAttribute("Impuesto", traslado.getImpuesto());
                    if (this.versionEdc.equals("1.2")) {
                        Traslado.setAttribute("TasaOCuota", traslado.getTasa());
                    } else {
                        Traslado.setAttribute("TasaoCuota", traslado.getTasa());
                    }
                    Traslado.setAttribute("Importe", traslado.getImporte());
                    Traslados.addContent(Traslado);
                }
                ConceptoEstadoDeCuentaCombustible.addContent(Traslados);
            }

            Conceptos.addContent(ConceptoEstadoDeCuentaCombustible);
        }
        EstadoDeCuentaCombustible.addContent(Conceptos);
        return EstadoDeCuentaCombustible;
    }

    private Element crearComplementoINE(BeanComplementoINE beanIne) {
        // Returns the element already prepared on the bean. A null return makes crearDOM40 skip
        // the Complemento and log a note.
        return beanIne.getComplementoIne();
    }

    private Element crearComplementoPagos(BeanComplementoPagos beanPagos) {
        // Returns the prepared Pagos element from the bean; crearDOM40 handles a null return the
        // same way as for INE.
        return beanPagos.getComplementoPagos();
    }

    /**
     * Formats the value through number() at the current scale and parses the result back. With
     * scale 2, 7 gives 7.00; with scale 0, 12.5 gives 12 and 13.5 gives 14 (half to even). Null,
     * empty or text that Double.parseDouble rejects, such as null, prints a message and returns
     * null.
     */
    private BigDecimal getDecimal(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                return new BigDecimal(number(value, this.decimal, ".", ""));
            } catch (Exception ex) {
                System.out.println("Importe con error:\"" + value + "\"");
            }
        }
        return null;
    }

    /**
     * Keeps a scale of two or more and pads a smaller scale to 2 without rounding: 1 gives 1.00,
     * 1.005 stays 1.005, and 1.0E7 (scale −6) gives 10000000.00. Bad or empty input prints a
     * message and returns null.
     */
    private BigDecimal getDecimalReal(String value) {
        if (value != null && !value.isEmpty()) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                if (bigDecimal.scale() >= 2) {
                    return bigDecimal;
                } else {
                    return bigDecimal.setScale(2);
                }
            } catch (Exception ex) {
                System.out.println("Importe con error:\"" + value + "\"");
            }
        }
        return null;
    }

    /**
     * Like getDecimal, but zero at any scale also becomes null, so optional amounts such as
     * Descuento are left out.
     */
    private BigDecimal getDecimalDiffCero(String value) {
        BigDecimal importe = getDecimal(value);
        if (importe != null) {
            return importe.compareTo(BigDecimal.ZERO) == 0 ? null : importe;
        }
        return null;
    }

    /**
     * Turns null into zero so the totals check can add and subtract freely.
     */
    private BigDecimal getDecimalCero(BigDecimal value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value;
    }

    /**
     * Comprobantes of types P, T and N never receive HidroYPetro.
     */
    private boolean esTipoNoValido(String tipo) {
        return "P".equals(tipo) || "T".equals(tipo) || "N".equals(tipo);
    }

    /**
     * Exact-match list of the product keys that make a concept eligible for HidroYPetro.
     */
    private boolean esClaveHidro(String clave) {
        return "15101505".equals(clave) || "15101514".equals(clave) || "15101515".equals(clave);
    }

    /**
     * Builds a pattern with no grouping, since the separator arrives empty: 2 decimals give
     * ########0.00 and 0 decimals give ########0. The text is parsed as a double and formatted
     * with DecimalFormat's half-even rounding and the default locale's symbols.
     */
    private String number(String number, int decimals, String dec_point, String thousands_sep) {
        StringBuilder format = new StringBuilder();
        format.append("###").append(thousands_sep).append("###")
                .append(thousands_sep).append("##0");
        if (decimals > 0) {
            format.append(dec_point);
        }
        for (int i = 0; i < decimals; i++) {
            format.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(format.toString());
        return decimalFormat.format(Double.parseDouble(number));
    }

    /**
     * Returns true when today's date is on or after the given yyyy-MM-dd date. The time of day is
     * dropped by formatting today and parsing it back, so a limit equal to today returns true.
     * Text that cannot be parsed prints a message and returns false.
     */
    public static boolean esValidadorFecha(String fechaLimiteStr) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date fechaLimite = sdf.parse(fechaLimiteStr);
            Date hoy = sdf.parse(sdf.format(new Date()));
            return !hoy.before(fechaLimite);
        } catch (ParseException ex) {
            System.out.println("Error al validar fecha de complemento concepto hydroypetro: " + ex);
            return false;
        }
    }

    /**
     * Always sets exactly dec decimals with half-up rounding: 2.345 with 2 gives 2.35, and 5 gives
     * 5.00. Bad or empty input prints a message and returns null.
     */
    private BigDecimal getDecimalReal(String value, int dec) {
        if (value != null && !value.isEmpty()) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                return bigDecimal.setScale(dec, RoundingMode.HALF_UP);
            } catch (Exception ex) {
                System.out.println("Importe con error:\"" + value + "\"");
            }
        }
        return null;
    }

}
