/*
 * Builds the Carta Porte 2.0 complement as a DOM Document from a BeanCFDI request.
 * buildComplemento walks the request's BeanComplementoCartaPorte in a fixed order: general
 * attributes, Ubicaciones, Mercancias, the vehicle transport block, then FiguraTransporte. It
 * creates each JAXB node through one ObjectFactory and hands the finished CartaPorte to a
 * Serializer. Private helpers reshape permit, trailer and vehicle configuration keys into enum
 * constant names for valueOf, and getDateAtio turns a day-first date string into an
 * XMLGregorianCalendar. Mercancias must be built before the transport block, because that block is
 * attached inside it, and several optional fields are set inside try/catch blocks that log and
 * leave the field unset.
 */
package mx.com.telnomex.kernel.cfdi33;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import mx.com.edifact.xml.Serializer;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoCartaPorte;
import mx.com.telnomex.kernel.bean.CartaPorteCantidadTransporta;
import mx.com.telnomex.kernel.bean.CartaPorteDatosTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteFigurasTransporte;
import mx.com.telnomex.kernel.bean.CartaPorteGuiasIdentificacion;
import mx.com.telnomex.kernel.bean.CartaPorteMercancia;
import mx.com.telnomex.kernel.bean.CartaPorteMercancias;
import mx.com.telnomex.kernel.bean.CartaPorteRemolque;
import mx.com.telnomex.kernel.bean.CartaPorteSeguros;
import mx.com.telnomex.kernel.bean.CartaPorteUbicaciones;
import mx.gob.sat.cartaporte20.CConfigAutotransporte;
import mx.gob.sat.cartaporte20.CMoneda;
import mx.gob.sat.cartaporte20.CPais;
import mx.gob.sat.cartaporte20.CParteTransporte;
import mx.gob.sat.cartaporte20.CSubTipoRem;
import mx.gob.sat.cartaporte20.CTipoPermiso;
import mx.gob.sat.cartaporte20.CartaPorte;
import mx.gob.sat.cartaporte20.CartaPorte.FiguraTransporte;
import mx.gob.sat.cartaporte20.CartaPorte.Mercancias;
import mx.gob.sat.cartaporte20.CartaPorte.Ubicaciones;
import mx.gob.sat.cartaporte20.ObjectFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

 /**
 * @category     <H1>Procesamiento de Complemento de Carta Porte 2.0</H1>
 * Metodo de negocio para procesar Nodos de complemento
 */
public class CartaPorte20 {

    /**
     * Shared by every catch block in the class; each caught exception is logged under "Error ::"
     * and processing continues with the next field.
     */
    private static Logger log = LogManager.getLogger();
    
    /**
     * Enum para los diferentes tipos de figura que puede tener el nodo tipoFigura
     */
    enum TipoFigura{
        /**
         * Each figure type carries its two-digit catalog code; the "02" and "03" codes tested
         * literally in buildComplemento are the codes of Propietario and Arrendador here.
         */
        Operador("01"), Propietario("02"), Arrendador("03"), Notificado("04");
        private String value;
        public String getValue() {
            return value;
        }
        TipoFigura(String value){
            this.value = value;
        }
    }

    /**
     * Metodo para Procesar Complemento de Carta Porte 2.0
     * @param Request
     * @return
     * @throws Exception
     */
    public Document buildComplemento(BeanCFDI Request) throws Exception {
        // One factory creates every node of the complement tree, from the CartaPorte root down to
        // addresses and part entries.
        ObjectFactory objectFactory = new ObjectFactory();

        // Inicio Carta Porte
        CartaPorte cartaPorte = objectFactory.createCartaPorte();

        // Dereferenced on the following lines without a check, so the request must carry a
        // complement bean before anything can be built.
        BeanComplementoCartaPorte objetoCartaPorte = Request.getComplemtoCartaPorte();

        // Datos Generales
        cartaPorte.setVersion(Utilerias.getValue(objetoCartaPorte.getVersion()));
        cartaPorte.setTranspInternac(Utilerias.getValue(objetoCartaPorte.getTranspInternac()));

        cartaPorte.setEntradaSalidaMerc(Utilerias.getValue(objetoCartaPorte.getEntradaSalidaMerc()));
        cartaPorte.setViaEntradaSalida(Utilerias.getValue(objetoCartaPorte.getViaEntradaSalida()));
        cartaPorte.setTotalDistRec(Utilerias.getDecimal(objetoCartaPorte.getTotalDistRec()));
        // END
        // Ubicaciones
        List<CartaPorteUbicaciones> objetoUbicaciones = objetoCartaPorte.getUbicaciones();

        // A null list skips the whole section, so no Ubicaciones element is written.
        if (objetoUbicaciones != null) {
            // One container collects every location; it is attached to the root only after the
            // loop, and only if something was added.
            Ubicaciones cartaPorteUbicaciones = objectFactory.createCartaPorteUbicaciones();
            for (CartaPorteUbicaciones objetoCartaPorteUbicaciones : objetoUbicaciones) {

                Ubicaciones.Ubicacion ubicacion = objectFactory.createCartaPorteUbicacionesUbicacion();

                ubicacion.setTipoEstacion(Utilerias.getValue(objetoCartaPorteUbicaciones.getTipoEstacion()));
                ubicacion.setDistanciaRecorrida(Utilerias.getDecimal(objetoCartaPorteUbicaciones.getDistanciaRecorrida()));
                ubicacion.setTipoUbicacion(Utilerias.getValue(objetoCartaPorteUbicaciones.getTipoUbicacion()));

                // An id of "0" is treated like a missing id, so IDUbicacion is left unset rather
                // than written as "0"; any other non-null id is copied.
                if (objetoCartaPorteUbicaciones.getId() != null && !objetoCartaPorteUbicaciones.getId().equals("0")) {
                    ubicacion.setIDUbicacion(Utilerias.getValue(objetoCartaPorteUbicaciones.getId()));
                }
                ubicacion.setRFCRemitenteDestinatario(Utilerias.getValue(objetoCartaPorteUbicaciones.getRfc()));
                ubicacion.setNombreRemitenteDestinatario(Utilerias.getValue(objetoCartaPorteUbicaciones.getNombre()));

                // A failure while setting the foreign tax id is caught and logged, so a bad value
                // leaves only this attribute unset.
                try {
                    ubicacion.setNumRegIdTrib(Utilerias.getValue(objetoCartaPorteUbicaciones.getNumRegIdTrib()));
                } catch (Exception ex) {
                    log.error("Error ::", ex);                }

                try {
                    // Null and empty residence values are skipped before the lookup. CPais.valueOf
                    // matches enum constant names, so a value with no matching constant throws
                    // IllegalArgumentException, which the catch logs, leaving ResidenciaFiscal
                    // unset.
                    if (objetoCartaPorteUbicaciones.getResidenciaFiscal() != null && !objetoCartaPorteUbicaciones.getResidenciaFiscal().equals("")) {

                        ubicacion.setResidenciaFiscal(CPais.valueOf(Utilerias.getValue(objetoCartaPorteUbicaciones.getResidenciaFiscal())));
                    }
                } catch (Exception ex) {
                    log.error("Error ::", ex);
                }
               // getDateAtio returns null when the text does not parse, so an unparseable date
               // leaves the departure/arrival time empty instead of stopping the build.
               ubicacion.setFechaHoraSalidaLlegada(getDateAtio(objetoCartaPorteUbicaciones.getFechaHora()));
                String calle = Utilerias.getValue(objetoCartaPorteUbicaciones.getCalle());
                // The whole Domicilio node hangs on the street alone: when the street comes back
                // null, no address is written even if postal code, state or country are present.
                if (calle != null) {
                    Ubicaciones.Ubicacion.Domicilio cartaPorteUbicacionesUbicacionDomicilio = objectFactory.createCartaPorteUbicacionesUbicacionDomicilio();
                    cartaPorteUbicacionesUbicacionDomicilio.setCalle(calle);
                    cartaPorteUbicacionesUbicacionDomicilio.setNumeroExterior(Utilerias.getValue(objetoCartaPorteUbicaciones.getNumeroExterior()));
                    cartaPorteUbicacionesUbicacionDomicilio.setNumeroInterior(Utilerias.getValue(objetoCartaPorteUbicaciones.getNumeroInterior()));
                    cartaPorteUbicacionesUbicacionDomicilio.setColonia(Utilerias.getValue(objetoCartaPorteUbicaciones.getColonia()));
                    cartaPorteUbicacionesUbicacionDomicilio.setLocalidad(Utilerias.getValue(objetoCartaPorteUbicaciones.getLocalidad()));
                    cartaPorteUbicacionesUbicacionDomicilio.setReferencia(Utilerias.getValue(objetoCartaPorteUbicaciones.getReferencia()));
                    cartaPorteUbicacionesUbicacionDomicilio.setMunicipio(Utilerias.getValue(objetoCartaPorteUbicaciones.getMunicipio()));
                    cartaPorteUbicacionesUbicacionDomicilio.setEstado(Utilerias.getValue(objetoCartaPorteUbicaciones.getEstado()));
                    String pais = Utilerias.getValue(objetoCartaPorteUbicaciones.getPais());
                    // As with the residence, the country is looked up by constant name; an unknown
                    // name is logged and the address is kept without a country.
                    if (pais != null) {
                        try {
                            cartaPorteUbicacionesUbicacionDomicilio.setPais(CPais.valueOf(pais));
                        } catch (Exception ex) {
                            log.error("Error ::", ex);                        }
                    }
                    cartaPorteUbicacionesUbicacionDomicilio.setCodigoPostal(Utilerias.getValue(objetoCartaPorteUbicaciones.getCodigoPostal()));

                    ubicacion.setDomicilio(cartaPorteUbicacionesUbicacionDomicilio);
                }

                // Every input entry produces exactly one Ubicacion, whether or not its optional
                // parts were filled, so the output keeps the input order and count.
                cartaPorteUbicaciones.getUbicacion().add(ubicacion);
            }
            // Given the loop above, the container is empty only when the input list was empty, and
            // then the root gets no Ubicaciones element.
            if (!cartaPorteUbicaciones.getUbicacion().isEmpty()) {
                cartaPorte.setUbicaciones(cartaPorteUbicaciones);
            }
        }
        // END
        //Incio Mercancias
        CartaPorteMercancias objetoMercancias = objetoCartaPorte.getMercancias();
        // Without a goods bean the Mercancias block is skipped, and with it the transport block
        // further down, which can only be attached inside Mercancias.
        if (objetoMercancias != null) {
            Mercancias cartaPorteMercancias = objectFactory.createCartaPorteMercancias();
            cartaPorteMercancias.setPesoBrutoTotal(Utilerias.getDecimal(objetoMercancias.getPesoBrutoTotal()));
            cartaPorteMercancias.setUnidadPeso(Utilerias.getValue(objetoMercancias.getUnidadPeso()));
            cartaPorteMercancias.setPesoNetoTotal(Utilerias.getDecimal(objetoMercancias.getPesoNetoTotal()));
            String numTotalMercancias = Utilerias.getValue(objetoMercancias.getNumTotalMercancias());

            if (numTotalMercancias != null) {
                try {
                    // Parsed as a double and then cast, so any fraction is dropped toward zero:
                    // "3.0" becomes 3 and "2.9" becomes 2. A non-numeric value is logged and the
                    // count stays unset.
                    cartaPorteMercancias.setNumTotalMercancias((int) Double.parseDouble(numTotalMercancias));
                } catch (NumberFormatException ex) {
                    log.error("Error ::", ex);                }
            }

            // The bean has no source for CargoPorTasacion, so the helper is fed null; ClaveSTCC
            // below is handled the same way.
            cartaPorteMercancias.setCargoPorTasacion(Utilerias.getDecimal(null));

            List<CartaPorteMercancia> listMercancia = objetoMercancias.getMercancia();
            // The goods list is iterated without a null check, so a goods bean must carry a list,
            // even if it is empty.
            for (CartaPorteMercancia objetoMercancia : listMercancia) {
                Mercancias.Mercancia cartaPorteMercanciasMercancia = objectFactory.createCartaPorteMercanciasMercancia();

                cartaPorteMercanciasMercancia.setBienesTransp(Utilerias.getValue(objetoMercancia.getBienesTransp()));
                cartaPorteMercanciasMercancia.setClaveSTCC(Utilerias.getValue(null));
                cartaPorteMercanciasMercancia.setDescripcion(Utilerias.getValue(objetoMercancia.getDescripcion()));
                cartaPorteMercanciasMercancia.setCantidad(Utilerias.getDecimal(objetoMercancia.getCantidad()));
                cartaPorteMercanciasMercancia.setClaveUnidad(Utilerias.getValue(objetoMercancia.getClaveUnidad()));

                cartaPorteMercanciasMercancia.setUnidad(Utilerias.getValue(objetoMercancia.getUnidad()));
                cartaPorteMercanciasMercancia.setDimensiones(Utilerias.getValue(objetoMercancia.getDimensiones()));
                cartaPorteMercanciasMercancia.setMaterialPeligroso(Utilerias.getValue(objetoMercancia.getMaterialPeligroso()));
                cartaPorteMercanciasMercancia.setCveMaterialPeligroso(Utilerias.getValue(objetoMercancia.getCveMaterialPeligroso()));
                cartaPorteMercanciasMercancia.setEmbalaje(Utilerias.getValue(objetoMercancia.getEmbalaje()));
                cartaPorteMercanciasMercancia.setDescripEmbalaje(Utilerias.getValue(objetoMercancia.getDescripEmbalaje()));

                cartaPorteMercanciasMercancia.setPesoEnKg(Utilerias.getDecimal(objetoMercancia.getPesoEnKg()));
                cartaPorteMercanciasMercancia.setValorMercancia(Utilerias.getDecimal(objetoMercancia.getValorMercancia()));
                // The currency is looked up with fromValue, which matches catalog values rather
                // than constant names; the call is not wrapped in a try, so an exception it throws
                // leaves buildComplemento.
                if (Utilerias.getValue(objetoMercancia.getMoneda()) != null) {
                    cartaPorteMercanciasMercancia.setMoneda(CMoneda.fromValue(Utilerias.getValue(objetoMercancia.getMoneda())));
                }
                cartaPorteMercanciasMercancia.setFraccionArancelaria(Utilerias.getValue(objetoMercancia.getFraccionArancelaria()));
                cartaPorteMercanciasMercancia.setUUIDComercioExt(Utilerias.getValue(objetoMercancia.getUUIDComercioExt()));

                // Start lista guia identificacion
                if (objetoMercancia.getaGuiasIdentificacion() != null && !objetoMercancia.getaGuiasIdentificacion().isEmpty()) {

                    for (CartaPorteGuiasIdentificacion cartaPorteGuiasIdentificacion : objetoMercancia.getaGuiasIdentificacion()) {
                        // Guides with a null or empty number are skipped one by one, so the output
                        // may hold fewer guides than the input list.
                        if (cartaPorteGuiasIdentificacion.getNumeroGuiaIdentificacion() != null && !cartaPorteGuiasIdentificacion.getNumeroGuiaIdentificacion().equals("")) {

                            Mercancias.Mercancia.GuiasIdentificacion guiasIdentificacion = objectFactory
                                    .createCartaPorteMercanciasMercanciaGuiasIdentificacion();
                            guiasIdentificacion
                                    .setNumeroGuiaIdentificacion(Utilerias.getValue(cartaPorteGuiasIdentificacion.getNumeroGuiaIdentificacion()));
                            guiasIdentificacion
                                    .setDescripGuiaIdentificacion(Utilerias.getValue(cartaPorteGuiasIdentificacion.getDescripGuiaIdentificacion()));
                            guiasIdentificacion
                                    .setPesoGuiaIdentificacion(Utilerias.getDecimal(cartaPorteGuiasIdentificacion.getPesoGuiaIdentificacion()));
                            cartaPorteMercanciasMercancia.getGuiasIdentificacion().add(guiasIdentificacion);

                        }
                    }
                }
                // END

                List<CartaPorteCantidadTransporta> listCantidadTranspMercancia = objetoMercancia.getaCantidadTransporta();
                // Unlike the guide list, this list has no null check, so each goods entry must
                // carry one; each element becomes one CantidadTransporta under the current goods
                // entry.
                for (CartaPorteCantidadTransporta objetoCantidadTranspMercancia : listCantidadTranspMercancia) {
                    Mercancias.Mercancia.CantidadTransporta cartaPorteMercanciasMercanciaCantTransp = objectFactory.createCartaPorteMercanciasMercanciaCantidadTransporta();
                    // This quantity goes through getDecimalDiffCero instead of the getDecimal used
                    // for the goods-level quantity.
                    cartaPorteMercanciasMercanciaCantTransp.setCantidad(Utilerias.getDecimalDiffCero(objetoCantidadTranspMercancia.getCantidad()));
                    cartaPorteMercanciasMercanciaCantTransp.setIDOrigen(Utilerias.getValue(objetoCantidadTranspMercancia.getIDOrigen()));
                    cartaPorteMercanciasMercanciaCantTransp.setIDDestino(Utilerias.getValue(objetoCantidadTranspMercancia.getIDDestino()));
                    cartaPorteMercanciasMercanciaCantTransp.setCvesTransporte(Utilerias.getValue(objetoCantidadTranspMercancia.getCvesTransporte()));
                    cartaPorteMercanciasMercancia.getCantidadTransporta().add(cartaPorteMercanciasMercanciaCantTransp);
                }
                // Each goods entry is added only after its guides and quantities are filled, so
                // the output follows input order.
                cartaPorteMercancias.getMercancia().add(cartaPorteMercanciasMercancia);
            }
            // END
            cartaPorte.setMercancias(cartaPorteMercancias);
        }
        //AutoTransporte

        CartaPorteDatosTransporte datosTransporte = objetoCartaPorte.getDatosTransporte();
        // The transport node is built whenever transport data is present, but it reaches the
        // output only through the Mercancias node checked at the end of this block.
        if (datosTransporte != null) {
            Mercancias.Autotransporte cartaPorteMercanciasAutotransporteFederal = objectFactory.createCartaPorteMercanciasAutotransporte();
            if (datosTransporte.getPermSCT() != null) {
                // The permit key is reshaped by get_TipoPermiso before valueOf; only a
                // six-character key yields a constant name, so the key must have that length.
                cartaPorteMercanciasAutotransporteFederal.setPermSCT(CTipoPermiso.valueOf(get_TipoPermiso(Utilerias.getValue(datosTransporte.getPermSCT()))));// Solo si existe una
            }
            cartaPorteMercanciasAutotransporteFederal.setNumPermisoSCT(Utilerias.getValue(datosTransporte.getNumPermisoSCT()));

            Mercancias.Autotransporte.IdentificacionVehicular cartaPorteIdentificacionVehicular = objectFactory.createCartaPorteMercanciasAutotransporteIdentificacionVehicular();
            // The configuration key is mapped by get_ConfigAutotransporte: a listed key such as
            // "VL" passes through unchanged, while "C2" becomes "C_2".
            cartaPorteIdentificacionVehicular.setConfigVehicular(CConfigAutotransporte.valueOf(get_ConfigAutotransporte(Utilerias.getValue(datosTransporte.getConfigVehicular()))));
            cartaPorteIdentificacionVehicular.setPlacaVM(Utilerias.getValue(datosTransporte.getPlacaVM()));

            String value = Utilerias.getValue(datosTransporte.getAnioModeloVM());
            if (value != null) {
                try {
                    // Parsed as a plain integer, so a value such as "2019.0" fails, is logged, and
                    // leaves the model year unset.
                    cartaPorteIdentificacionVehicular.setAnioModeloVM(Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    log.error("Error ::", ex);                }
            }

            cartaPorteMercanciasAutotransporteFederal.setIdentificacionVehicular(cartaPorteIdentificacionVehicular);

            //SEGUROS
            CartaPorteSeguros seguros = datosTransporte.getSeguros();
            // Insurance is optional; when present every policy field is copied as given, with the
            // premium passed through getDecimal.
            if (seguros != null) {
                Mercancias.Autotransporte.Seguros cartaPorteSeguros = objectFactory.createCartaPorteMercanciasAutotransporteSeguros();
                cartaPorteSeguros.setAseguraRespCivil(Utilerias.getValue(seguros.getAseguraRespCivil()));
                cartaPorteSeguros.setPolizaRespCivil(Utilerias.getValue(seguros.getPolizaRespCivil()));
                cartaPorteSeguros.setAseguraMedAmbiente(Utilerias.getValue(seguros.getAseguraMedAmbiente()));
                cartaPorteSeguros.setPolizaMedAmbiente(Utilerias.getValue(seguros.getPolizaMedAmbiente()));
                cartaPorteSeguros.setAseguraCarga(Utilerias.getValue(seguros.getAseguraCarga()));
                cartaPorteSeguros.setPolizaCarga(Utilerias.getValue(seguros.getPolizaCarga()));
                cartaPorteSeguros.setPrimaSeguro(Utilerias.getDecimal(seguros.getPrimaSeguro()));
                cartaPorteMercanciasAutotransporteFederal.setSeguros(cartaPorteSeguros);
            }
            //REMOLQUES
            List<CartaPorteRemolque> listRemolques = datosTransporte.getRemolques();
            // The Remolques container is attached only when at least one entry has a plate.
            if (listRemolques != null && !listRemolques.isEmpty()) {
                Mercancias.Autotransporte.Remolques cartaPorteRemolques = objectFactory.createCartaPorteMercanciasAutotransporteRemolques();
                for (CartaPorteRemolque objetoRemolque : listRemolques) {
                    // Trailers with a null or empty plate are skipped entirely, so their subtype
                    // is ignored as well.
                    if (objetoRemolque.getPlaca() != null && !objetoRemolque.getPlaca().equals("")) {
                        Mercancias.Autotransporte.Remolques.Remolque cartaPorteRemolque = objectFactory.createCartaPorteMercanciasAutotransporteRemolquesRemolque();
                        cartaPorteRemolque.setPlaca(Utilerias.getValue(objetoRemolque.getPlaca()));

                        try {
                            if (objetoRemolque.getSubTipoRem() != null) {
                                // The subtype key is reshaped by get_SubTipoRem. A key that is not
                                // six characters long, or that names no constant, makes valueOf
                                // throw; the catch then keeps the trailer with its plate but
                                // without a subtype.
                                cartaPorteRemolque.setSubTipoRem(CSubTipoRem.valueOf(get_SubTipoRem(Utilerias.getValue(objetoRemolque.getSubTipoRem()))));
                            }
                        } catch (Exception ex) {
                            log.error("Error ::", ex);
                        }

                        cartaPorteRemolques.getRemolque().add(cartaPorteRemolque);
                    }
                }
                if (!cartaPorteRemolques.getRemolque().isEmpty()) {
                    cartaPorteMercanciasAutotransporteFederal.setRemolques(cartaPorteRemolques);
                }
            }

            // The transport node lives under Mercancias, so it is attached only if the goods block
            // above created that node; otherwise nothing built in this block is written.
            if (cartaPorte.getMercancias() != null) {
                cartaPorte.getMercancias().setAutotransporte(cartaPorteMercanciasAutotransporteFederal);
            }

        }
        // END
        //FIGURA
        List<CartaPorteFigurasTransporte> listfigurasTransporte = objetoCartaPorte.getFigurasTransporte();

        // Null and empty lists both skip FiguraTransporte; otherwise each input figure becomes one
        // TiposFigura, in input order.
        if (listfigurasTransporte != null && !listfigurasTransporte.isEmpty()) {
            FiguraTransporte cartaPorteFiguraTransporte = objectFactory.createCartaPorteFiguraTransporte();
            for (CartaPorteFigurasTransporte objetoFigurasTransporte : listfigurasTransporte) {
                // The raw type code feeds both TipoFigura and the owner/lessor test below without
                // going through getValue, so it must be non-null.
                String tipo = objetoFigurasTransporte.getTipo();
                FiguraTransporte.TiposFigura tiposFigura = objectFactory.createCartaPorteFiguraTransporteTiposFigura();
                tiposFigura.setTipoFigura(objetoFigurasTransporte.getTipo());
                tiposFigura.setRFCFigura(Utilerias.getValue(objetoFigurasTransporte.getRfc()));
                tiposFigura.setNumLicencia(Utilerias.getValue(objetoFigurasTransporte.getNumLicencia()));
                tiposFigura.setNombreFigura(Utilerias.getValue(objetoFigurasTransporte.getNombre()));
                tiposFigura.setNumRegIdTribFigura(Utilerias.getValue(objetoFigurasTransporte.getNumRegIdTrib()));
                String operadorResidenciaFiscal = Utilerias.getValue(objetoFigurasTransporte.getResidenciaFiscal());
                if (operadorResidenciaFiscal != null) {
                    // Residence here uses fromValue, which matches catalog values, while the
                    // location and address code use valueOf on constant names; an exception from
                    // this call is not caught.
                    tiposFigura.setResidenciaFiscalFigura(CPais.fromValue(operadorResidenciaFiscal));
                }
                // Only owner ("02") and lessor ("03") figures get PartesTransporte entries, and
                // for them the parts text must be present because it is split without a null
                // check.
                if (tipo.equals("02") || tipo.equals("03")) {
                    // Codes are separated by a pipe: "A|B" gives two entries and "A" gives one.
                    // String.split drops trailing empty pieces, so "A|" also gives one.
                    String[] parts = objetoFigurasTransporte.getParteTransporte().split("\\|");
                    for (String part : parts) {
                        FiguraTransporte.TiposFigura.PartesTransporte partesTransporte = objectFactory.createCartaPorteFiguraTransporteTiposFiguraPartesTransporte();
                        try {
                            // A code that fromValue rejects is logged, but the PartesTransporte
                            // entry is still added, only without a value.
                            partesTransporte.setParteTransporte(CParteTransporte.fromValue(part));
                        } catch (Exception e) {
                            log.error("Error ::", e);
                        }
                        tiposFigura.getPartesTransporte().add(partesTransporte);
                    }
                }
                // FiguraTransporte DOMICILIO

                String cp = Utilerias.getValue(objetoFigurasTransporte.getCodigoPostal());
                // For figures the address hinges on the postal code rather than on the street used
                // for locations; when it is null no Domicilio is written.
                if (cp != null) {
                    FiguraTransporte.TiposFigura.Domicilio domicilio = objectFactory.createCartaPorteFiguraTransporteTiposFiguraDomicilio();
                    domicilio.setCalle(Utilerias.getValue(objetoFigurasTransporte.getCalle()));
                    domicilio.setNumeroExterior(Utilerias.getValue(objetoFigurasTransporte.getNumeroExterior()));
                    domicilio.setNumeroInterior(Utilerias.getValue(objetoFigurasTransporte.getNumeroInterior()));
                    domicilio.setColonia(Utilerias.getValue(objetoFigurasTransporte.getColonia()));
                    domicilio.setLocalidad(Utilerias.getValue(objetoFigurasTransporte.getLocalidad()));
                    domicilio.setReferencia(Utilerias.getValue(objetoFigurasTransporte.getReferencia()));
                    domicilio.setMunicipio(Utilerias.getValue(objetoFigurasTransporte.getMunicipio()));
                    domicilio.setEstado(Utilerias.getValue(objetoFigurasTransporte.getEstado()));
                    String pais = Utilerias.getValue(objetoFigurasTransporte.getPais());
                    if (pais != null) {
                        try {
                            domicilio.setPais(CPais.valueOf(pais));
                        } catch (Exception ex) {
                            log.error("Error ::", ex);                        }
                    }
                    domicilio.setCodigoPostal(Utilerias.getValue(objetoFigurasTransporte.getCodigoPostal()));
                    tiposFigura.setDomicilio(domicilio);
                }
                //END
                cartaPorteFiguraTransporte.getTiposFigura().add(tiposFigura);
            }
            // Attached once, after all figures are added, so the root never gets an empty
            // FiguraTransporte.
            cartaPorte.setFiguraTransporte(cartaPorteFiguraTransporte);
        }
        // END
        // XML
        Serializer serializer = new Serializer();
        // Pairs the Carta Porte 2.0 namespace with its XSD location; the whole CartaPorte tree is
        // then serialized into the returned DOM Document.
        serializer.setSchemaLocation("http://www.sat.gob.mx/CartaPorte20 http://www.sat.gob.mx/sitio_internet/cfd/CartaPorte/CartaPorte20.xsd");
        // END
        return serializer.serialize(cartaPorte);

    }


    /**
     * Convierte la clave de permiso al nombre de la constante (XXXX_YY)
     * @param valor
     * @return
     */
    private static String get_TipoPermiso(String valor) {
        String respuesta = null;
        // Only six-character keys are reshaped: the first four characters and the last two are
        // joined by an underscore, so "ABCD12" becomes "ABCD_12". Any other length returns null.
        if (valor.length() == 6) {
            String inicio = valor.substring(0, 4);
            String resto = valor.substring(4, valor.length());
            respuesta = inicio + "_" + resto;
        }
        return respuesta;
    }

    /**
     * Convierte la clave de subtipo de remolque al nombre de la constante (XXX_YYY)
     * @param valor
     * @return
     */
    private static String get_SubTipoRem(String valor) {
        String respuesta = null;
        // Same idea with a three-and-three split: "ABC123" becomes "ABC_123"; other lengths return
        // null, which the caller's valueOf rejects inside its try.
        if (valor.length() == 6) {
            String inicio = valor.substring(0, 3);
            String resto = valor.substring(3, valor.length());
            respuesta = inicio + "_" + resto;
        }
        return respuesta;
    }

    /**
     * Convierte la clave de configuracion vehicular al nombre de la constante
     * @param valor
     * @return
     */
    private static String get_ConfigAutotransporte(String valor) {
        // Starts empty and is built up in the else branch; for the listed keys it is replaced by
        // the key itself.
        String respuesta = "";
        int count = 1;
        // Keys in this chain already match their constant names, so they are returned unchanged.
        if ("OTROEV".equals(valor)) {
            respuesta = valor;
        } else if ("OTROEV".equals(valor)) {
            respuesta = valor;
        } else if ("OTROEGP".equals(valor)) {
            respuesta = valor;
        } else if ("OTROSG".equals(valor)) {
            respuesta = valor;
        } else if ("VL".equals(valor)) {
            respuesta = valor;
        } else if ("OTROEVGP".equals(valor)) {
            respuesta = valor;
        } else if ("GPLUTA".equals(valor)) {
            respuesta = valor;
        } else if ("GPLUTB".equals(valor)) {
            respuesta = valor;
        } else if ("GPLUTC".equals(valor)) {
            respuesta = valor;
        } else if ("GPLUTD".equals(valor)) {
            respuesta = valor;
        } else if ("GPLATA".equals(valor)) {
            respuesta = valor;
        } else if ("GPLATB".equals(valor)) {
            respuesta = valor;
        } else if ("GPLATC".equals(valor)) {
            respuesta = valor;
        } else if ("GPLATD".equals(valor)) {
            respuesta = valor;
        } else {
            // Separa cada caracter con "_" (ej. C2 -> C_2)
            ArrayList<String> texto = new ArrayList<String>();

            // Any other key gets an underscore between each pair of adjacent characters.
            int lengthValor = valor.length();

            for (int i = 0; i < lengthValor; i++) {
                texto.add(String.valueOf(valor.charAt(i)));
            }
            for (String words : texto) {
                // count is the 1-based position, so no underscore follows the last character: for
                // "T3S2" count runs 1 to 4 and the result is "T_3_S_2". A one-character key comes
                // back as is, and an empty key yields "".
                if (count == texto.size()) {
                    respuesta = respuesta + words;
                } else {
                    respuesta = respuesta + words + "_";
                }
                count++;
            }
        }
        return respuesta;
    }

    /**
     * Metodo para retornar una fecha a partir de una cadena
     * @param date
     * @return XMLGregorianCalendar
     */
    public static XMLGregorianCalendar getDateAtio(String date) {
        // The "p." and "m." pieces of a meridiem marker are removed separately and the surrounding
        // spaces trimmed. DateFormat.parse(String) does not need to consume the whole text, so
        // anything left after the seconds is ignored.
        date = date.replace("p.", "");
        date = date.replace("m.", "");
        date = date.trim();
        try {
            // kk is the 1-24 hour field and the marker is not used, so the hour is taken as
            // written. A new formatter is created per call because SimpleDateFormat keeps mutable
            // state, and it is lenient by default, so day 32 rolls into the next month.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
            Date dob = df.parse(date);
            GregorianCalendar cal = new GregorianCalendar();

            cal.setTime(dob);
            // The calendar carries the JVM default time zone; the next line drops the offset so
            // the value is written as a date-time without a zone.
            XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);

            xmlDate.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            // Fractional seconds are set to zero; the pattern has no millisecond field anyway.
            xmlDate.setFractionalSecond(BigDecimal.ZERO);
            return xmlDate;
        } catch (Exception ex) {
            // Any parse or factory failure is printed to standard output rather than to the class
            // logger, and null is returned, which the caller stores as an unset date.
            System.out.println("Error parseo fecha:" + ex);
            return null;

        }
    }
}
