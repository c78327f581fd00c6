/*
 * Builds the Carta Porte 3.0 complement of a CFDI as a DOM document from the carrier data in a
 * BeanCFDI request. buildComplemento copies each section of the request bean (locations, goods,
 * motor transport and transport figures) into JAXB objects made by the cartaporte30 ObjectFactory.
 * It then serializes the tree. The private get_ helpers reshape plain codes into enum constant
 * names before valueOf is called, and getDateAtio turns the text timestamps into XML calendars.
 * Bad optional values are mostly logged and left unset, while a missing required input or an
 * unknown enum value throws and ends the build.
 */
package mx.com.telnomex.kernel.cfdi40;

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
import mx.com.telnomex.kernel.cfdi33.Utilerias;
import mx.gob.sat.cartaporte30.CConfigAutotransporte;
import mx.gob.sat.cartaporte30.CMoneda;
import mx.gob.sat.cartaporte30.CPais;
import mx.gob.sat.cartaporte30.CParteTransporte;
import mx.gob.sat.cartaporte30.CSubTipoRem;
import mx.gob.sat.cartaporte30.CTipoPermiso;
import mx.gob.sat.cartaporte30.CartaPorte;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Stateless converter; the only field is the shared logger, so one instance can build any number
 * of complements.
 */
public class CartaPorte30 {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Maps figure names to their two-digit type codes; buildComplemento compares the raw codes
	 * "02" and "03" (Propietario and Arrendador here) rather than using these constants.
	 */
	enum TipoFigura {

		Operador("01"), Propietario("02"), Arrendador("03"), Notificado("04");

		private String value;

		public String getValue() {
			return value;
		}

		TipoFigura(String value) {
			this.value = value;
		}
	}

	/**
	 * Fills the tree in a fixed order, and Autotransporte must come after Mercancias because it is
	 * attached to the Mercancias node already set on cartaPorte. Request must carry a non-null
	 * complement bean, or the first getter call throws. Each optional section is skipped when its
	 * source is null. Any exception that escapes a local catch, such as an unknown enum value,
	 * propagates to the caller and no document is returned.
	 */
	public Document buildComplemento(BeanCFDI Request) throws Exception {
		mx.gob.sat.cartaporte30.ObjectFactory objectFactory = new mx.gob.sat.cartaporte30.ObjectFactory();
		mx.gob.sat.cartaporte30.CartaPorte cartaPorte = objectFactory.createCartaPorte();

		BeanComplementoCartaPorte objetoCartaPorte = Request.getComplemtoCartaPorte();
		cartaPorte.setVersion(Utilerias.getValue(objetoCartaPorte.getVersion()));
		cartaPorte.setTranspInternac(Utilerias.getValue(objetoCartaPorte.getTranspInternac()));
		cartaPorte.setEntradaSalidaMerc(Utilerias.getValue(objetoCartaPorte.getEntradaSalidaMerc()));
		cartaPorte.setViaEntradaSalida(Utilerias.getValue(objetoCartaPorte.getViaEntradaSalida()));
		cartaPorte.setTotalDistRec(Utilerias.getDecimal(objetoCartaPorte.getTotalDistRec()));

		List<CartaPorteUbicaciones> objetoUbicaciones = objetoCartaPorte.getUbicaciones();
		// A null list leaves Ubicaciones out; an empty list builds the container but it is not
		// attached by the emptiness check further down.
		if (objetoUbicaciones != null) {
			CartaPorte.Ubicaciones cartaPorteUbicaciones = objectFactory.createCartaPorteUbicaciones();
			for (CartaPorteUbicaciones objetoCartaPorteUbicaciones : objetoUbicaciones) {
				CartaPorte.Ubicaciones.Ubicacion ubicacion = objectFactory.createCartaPorteUbicacionesUbicacion();
				ubicacion.setTipoEstacion(Utilerias.getValue(objetoCartaPorteUbicaciones.getTipoEstacion()));
				ubicacion.setDistanciaRecorrida(Utilerias.getDecimal(objetoCartaPorteUbicaciones.getDistanciaRecorrida()));

				// * Atributos
				ubicacion.setTipoUbicacion(Utilerias.getValue(objetoCartaPorteUbicaciones.getTipoUbicacion()));

				// An ID of "0" is treated as absent, so the IDUbicacion attribute is only written
				// for other non-null values.
				if (objetoCartaPorteUbicaciones.getId() != null) {
					if (!objetoCartaPorteUbicaciones.getId().equals("0")) {
						ubicacion.setIDUbicacion(Utilerias.getValue(objetoCartaPorteUbicaciones.getId()));
					}
				}

				ubicacion.setRFCRemitenteDestinatario(Utilerias.getValue(objetoCartaPorteUbicaciones.getRfc()));
				ubicacion.setNombreRemitenteDestinatario(Utilerias.getValue(objetoCartaPorteUbicaciones.getNombre()));
				// * Atributo*
				try {
					// Failures here are only logged so that one bad optional attribute does not
					// stop the whole location from being emitted.
					ubicacion.setNumRegIdTrib(Utilerias.getValue(objetoCartaPorteUbicaciones.getNumRegIdTrib()));
				} catch (Exception ex) {
					log.error("Error ::", ex);
				}

				// * Atributo catalogo residencia_fiscal *
				try {
					if (objetoCartaPorteUbicaciones.getResidenciaFiscal() != null) {
						if (!objetoCartaPorteUbicaciones.getResidenciaFiscal().equals("")) {
							// valueOf needs the exact enum constant name; a non-matching country
							// throws, which the catch turns into a log entry with the attribute
							// left unset.
							ubicacion.setResidenciaFiscal(CPais.valueOf(Utilerias.getValue(objetoCartaPorteUbicaciones.getResidenciaFiscal())));
						}
					}
				} catch (Exception ex) {
					log.error("Error ::", ex);
				}

				// * Atributos*
				ubicacion.setFechaHoraSalidaLlegada(getDateAtio(objetoCartaPorteUbicaciones.getFechaHora()));

				/*****************
				 * Elementos
				 *****************/
				
				// El domicilio solo se agrega si trae calle
				String calle = Utilerias.getValue(objetoCartaPorteUbicaciones.getCalle());
				if(calle != null) {
					CartaPorte.Ubicaciones.Ubicacion.Domicilio cartaPorteUbicacionesUbicacionDomicilio = objectFactory.createCartaPorteUbicacionesUbicacionDomicilio();

					cartaPorteUbicacionesUbicacionDomicilio.setCalle(calle);
					cartaPorteUbicacionesUbicacionDomicilio.setNumeroExterior(Utilerias.getValue(objetoCartaPorteUbicaciones.getNumeroExterior()));
					cartaPorteUbicacionesUbicacionDomicilio.setNumeroInterior(Utilerias.getValue(objetoCartaPorteUbicaciones.getNumeroInterior()));
					cartaPorteUbicacionesUbicacionDomicilio.setColonia(Utilerias.getValue(objetoCartaPorteUbicaciones.getColonia()));
					cartaPorteUbicacionesUbicacionDomicilio.setLocalidad(Utilerias.getValue(objetoCartaPorteUbicaciones.getLocalidad()));
					cartaPorteUbicacionesUbicacionDomicilio.setReferencia(Utilerias.getValue(objetoCartaPorteUbicaciones.getReferencia()));
					cartaPorteUbicacionesUbicacionDomicilio.setMunicipio(Utilerias.getValue(objetoCartaPorteUbicaciones.getMunicipio()));
					cartaPorteUbicacionesUbicacionDomicilio.setEstado(Utilerias.getValue(objetoCartaPorteUbicaciones.getEstado()));
	
					String pais = Utilerias.getValue(objetoCartaPorteUbicaciones.getPais());
					// Pais is only set when present; an unknown country name is logged and the
					// address is still attached without it.
					if (pais != null) {
						try {
							cartaPorteUbicacionesUbicacionDomicilio.setPais(CPais.valueOf(pais));
						} catch (Exception ex) {
							log.error("Error ::", ex);
						}
					}
	
					cartaPorteUbicacionesUbicacionDomicilio.setCodigoPostal(Utilerias.getValue(objetoCartaPorteUbicaciones.getCodigoPostal()));
					ubicacion.setDomicilio(cartaPorteUbicacionesUbicacionDomicilio);
					
				}

				// Every location is appended, even one with no address or ID, so the output keeps
				// the input order.
				cartaPorteUbicaciones.getUbicacion().add(ubicacion);
			}
			
			
			// Valida que objeto no sea vacio
			if (!cartaPorteUbicaciones.getUbicacion().isEmpty()) { cartaPorte.setUbicaciones(cartaPorteUbicaciones); }
			
		}

		/***********************************
		 * Mercancias
		 ***********************************/
		CartaPorteMercancias objetoMercancias = objetoCartaPorte.getMercancias();
		if (objetoMercancias != null) {
			mx.gob.sat.cartaporte30.CartaPorte.Mercancias cartaPorteMercancias = objectFactory.createCartaPorteMercancias();

			cartaPorteMercancias.setPesoBrutoTotal(Utilerias.getDecimal(objetoMercancias.getPesoBrutoTotal()));
			cartaPorteMercancias.setUnidadPeso(Utilerias.getValue(objetoMercancias.getUnidadPeso()));
			cartaPorteMercancias.setPesoNetoTotal(Utilerias.getDecimal(objetoMercancias.getPesoNetoTotal()));
			
			String numTotalMercancias = Utilerias.getValue(objetoMercancias.getNumTotalMercancias());
	        if (numTotalMercancias != null) {
	            try {
	            	// Parsing through double and truncating accepts decimal text: "3.0" gives 3
	            	// and "2.9" gives 2; non-numeric text is logged and the attribute stays unset.
	            	cartaPorteMercancias.setNumTotalMercancias((int) Double.parseDouble(numTotalMercancias));
	            } catch (NumberFormatException ex) {
	            	log.error("Error ::", ex);
	            }
	        }

			cartaPorteMercancias.setCargoPorTasacion(Utilerias.getDecimal(null));

			/**** Segundo Nodo (opcional - anidado dentro de Mercancias - ****/
			List<CartaPorteMercancia> listMercancia = objetoMercancias.getMercancia();
			// The goods list must be non-null when Mercancias is present, since it is iterated
			// without a check.
			for (CartaPorteMercancia objetoMercancia : listMercancia) {

				CartaPorte.Mercancias.Mercancia cartaPorteMercanciasMercancia = objectFactory.createCartaPorteMercanciasMercancia();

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

				// Moneda is optional; fromValue runs only on a non-null value and any exception
				// from it is not caught here.
				if (Utilerias.getValue(objetoMercancia.getMoneda()) != null) {
					cartaPorteMercanciasMercancia.setMoneda(CMoneda.fromValue(Utilerias.getValue(objetoMercancia.getMoneda())));
				}

				cartaPorteMercanciasMercancia.setFraccionArancelaria(Utilerias.getValue(objetoMercancia.getFraccionArancelaria()));
				cartaPorteMercanciasMercancia.setUUIDComercioExt(Utilerias.getValue(objetoMercancia.getUUIDComercioExt()));

				// Anidado dentro de Mercancia
				if (objetoMercancia.getaGuiasIdentificacion() != null) {
					if (!objetoMercancia.getaGuiasIdentificacion().isEmpty()) {
						for (CartaPorteGuiasIdentificacion cartaPorteGuiasIdentificacion : objetoMercancia.getaGuiasIdentificacion()) {
							if (cartaPorteGuiasIdentificacion.getNumeroGuiaIdentificacion() != null) {
								if (!cartaPorteGuiasIdentificacion.getNumeroGuiaIdentificacion().equals("")) {
									CartaPorte.Mercancias.Mercancia.GuiasIdentificacion guiasIdentificacion = objectFactory.createCartaPorteMercanciasMercanciaGuiasIdentificacion();
									guiasIdentificacion.setNumeroGuiaIdentificacion(Utilerias.getValue(cartaPorteGuiasIdentificacion.getNumeroGuiaIdentificacion()));
									guiasIdentificacion.setDescripGuiaIdentificacion(Utilerias.getValue(cartaPorteGuiasIdentificacion.getDescripGuiaIdentificacion()));
									guiasIdentificacion.setPesoGuiaIdentificacion(Utilerias.getDecimal(cartaPorteGuiasIdentificacion.getPesoGuiaIdentificacion()));
									cartaPorteMercanciasMercancia.getGuiasIdentificacion().add(guiasIdentificacion);
								}
							}
						}
					}
				}

				// Like the goods list, each item's CantidadTransporta list must be non-null; an
				// empty list adds no elements.
				List<CartaPorteCantidadTransporta> listCantidadTranspMercancia = objetoMercancia.getaCantidadTransporta();
				for (CartaPorteCantidadTransporta objetoCantidadTranspMercancia : listCantidadTranspMercancia) {
					CartaPorte.Mercancias.Mercancia.CantidadTransporta cartaPorteMercanciasMercanciaCantTransp = objectFactory.createCartaPorteMercanciasMercanciaCantidadTransporta();
					cartaPorteMercanciasMercanciaCantTransp.setCantidad(Utilerias.getDecimalDiffCero(objetoCantidadTranspMercancia.getCantidad()));
					cartaPorteMercanciasMercanciaCantTransp.setIDOrigen(Utilerias.getValue(objetoCantidadTranspMercancia.getIDOrigen()));
					cartaPorteMercanciasMercanciaCantTransp.setIDDestino(Utilerias.getValue(objetoCantidadTranspMercancia.getIDDestino()));
					cartaPorteMercanciasMercanciaCantTransp.setCvesTransporte(Utilerias.getValue(objetoCantidadTranspMercancia.getCvesTransporte()));
					cartaPorteMercanciasMercancia.getCantidadTransporta().add(cartaPorteMercanciasMercanciaCantTransp);
				}
				cartaPorteMercancias.getMercancia().add(cartaPorteMercanciasMercancia);
			}
			
			// Mercancias is attached even when it holds no goods, which lets the transport block
			// below be attached to it.
			cartaPorte.setMercancias(cartaPorteMercancias);
		}
		
		CartaPorteDatosTransporte datosTransporte = objetoCartaPorte.getDatosTransporte();
		if (datosTransporte != null) {
			mx.gob.sat.cartaporte30.CartaPorte.Mercancias.Autotransporte cartaPorteMercanciasAutotransporteFederal = objectFactory.createCartaPorteMercanciasAutotransporte();
			// PermSCT is optional, but when present it must convert: get_TipoPermiso returns null
			// for other lengths, and valueOf(null) throws out of this method.
			if (datosTransporte.getPermSCT() != null) {
				cartaPorteMercanciasAutotransporteFederal.setPermSCT(CTipoPermiso.valueOf(get_TipoPermiso(Utilerias.getValue(datosTransporte.getPermSCT()))));
			}
			cartaPorteMercanciasAutotransporteFederal.setNumPermisoSCT(Utilerias.getValue(datosTransporte.getNumPermisoSCT()));

			CartaPorte.Mercancias.Autotransporte.IdentificacionVehicular cartaPorteIdentificacionVehicular = objectFactory.createCartaPorteMercanciasAutotransporteIdentificacionVehicular();
			// ConfigVehicular has no null guard; the raw code is reshaped by
			// get_ConfigAutotransporte and must then match a CConfigAutotransporte constant name
			// exactly.
			cartaPorteIdentificacionVehicular.setConfigVehicular(CConfigAutotransporte.valueOf(get_ConfigAutotransporte(Utilerias.getValue(datosTransporte.getConfigVehicular()))));
			cartaPorteIdentificacionVehicular.setPlacaVM(Utilerias.getValue(datosTransporte.getPlacaVM()));
			
			// Validacion extra solo si valor de elemento no es null
			String value = Utilerias.getValue(datosTransporte.getAnioModeloVM());
	        if (value != null) {
	            try {
	            	// A non-integer model year is logged and left unset instead of failing the
	            	// build.
	            	cartaPorteIdentificacionVehicular.setAnioModeloVM(Integer.parseInt(value));
	            } catch (NumberFormatException ex) {
	            	log.error("Error ::", ex);
	            }
	        }

			cartaPorteMercanciasAutotransporteFederal.setIdentificacionVehicular(cartaPorteIdentificacionVehicular);
			
			CartaPorteSeguros seguros = datosTransporte.getSeguros();
			// Insurance is optional; when present every policy field is copied as given, including
			// nulls.
			if (seguros != null) {
				CartaPorte.Mercancias.Autotransporte.Seguros cartaPorteSeguros = objectFactory.createCartaPorteMercanciasAutotransporteSeguros();

				/*************
				 * Elemento
				 *************/

				cartaPorteSeguros.setAseguraRespCivil(Utilerias.getValue(seguros.getAseguraRespCivil()));
				cartaPorteSeguros.setPolizaRespCivil(Utilerias.getValue(seguros.getPolizaRespCivil()));
				cartaPorteSeguros.setAseguraMedAmbiente(Utilerias.getValue(seguros.getAseguraMedAmbiente()));
				cartaPorteSeguros.setPolizaMedAmbiente(Utilerias.getValue(seguros.getPolizaMedAmbiente()));
				cartaPorteSeguros.setAseguraCarga(Utilerias.getValue(seguros.getAseguraCarga()));
				cartaPorteSeguros.setPolizaCarga(Utilerias.getValue(seguros.getPolizaCarga()));
				cartaPorteSeguros.setPrimaSeguro(Utilerias.getDecimal(seguros.getPrimaSeguro()));

				cartaPorteMercanciasAutotransporteFederal.setSeguros(cartaPorteSeguros);
			}
			List<CartaPorteRemolque> listRemolques = datosTransporte.getRemolques();

			// * Validacion extra */
			if (listRemolques != null) {
				// The Remolques container is built only for a non-null, non-empty list.
				if (!listRemolques.isEmpty()) {

					CartaPorte.Mercancias.Autotransporte.Remolques cartaPorteRemolques = objectFactory.createCartaPorteMercanciasAutotransporteRemolques();

					for (CartaPorteRemolque objetoRemolque : listRemolques) {

						// Trailers without a plate are skipped.
						if (objetoRemolque.getPlaca() != null) {
							if (!objetoRemolque.getPlaca().equals("")) {

								CartaPorte.Mercancias.Autotransporte.Remolques.Remolque cartaPorteRemolque = objectFactory.createCartaPorteMercanciasAutotransporteRemolquesRemolque();

								/*******************
								 * Atributos
								 *******************/
								cartaPorteRemolque.setPlaca(Utilerias.getValue(objetoRemolque.getPlaca()));

								// *Opcional*
								try {
									// Subtype conversion errors, including a null from
									// get_SubTipoRem on a wrong length, are logged and the trailer
									// is kept without a subtype.
									if(objetoRemolque.getSubTipoRem() != null) {
										cartaPorteRemolque.setSubTipoRem(CSubTipoRem.valueOf(get_SubTipoRem(Utilerias.getValue(objetoRemolque.getSubTipoRem()))));
									}
								} catch (Exception ex) {
									log.error("Error ::", ex);
								}
								cartaPorteRemolques.getRemolque().add(cartaPorteRemolque);
							}
						}
					}
					// The container is attached only if at least one trailer had a plate, so no
					// empty Remolques element is produced.
					if (!cartaPorteRemolques.getRemolque().isEmpty()) {
						cartaPorteMercanciasAutotransporteFederal.setRemolques(cartaPorteRemolques);
					}
				}
			}
			// Without a Mercancias section the transport data built above is dropped, since it has
			// nowhere to hang.
			if(cartaPorte.getMercancias() != null) {
				cartaPorte.getMercancias().setAutotransporte(cartaPorteMercanciasAutotransporteFederal);
			}						
		}		

		List<CartaPorteFigurasTransporte> listfigurasTransporte = objetoCartaPorte.getFigurasTransporte();
		// * Validacion extra */
		if (listfigurasTransporte != null) {
			if (!listfigurasTransporte.isEmpty()) {

				CartaPorte.FiguraTransporte cartaPorteFiguraTransporte = objectFactory.createCartaPorteFiguraTransporte();

				for (CartaPorteFigurasTransporte objetoFigurasTransporte : listfigurasTransporte) {

					String tipo = objetoFigurasTransporte.getTipo();
					mx.gob.sat.cartaporte30.CartaPorte.FiguraTransporte.TiposFigura tiposFigura = objectFactory.createCartaPorteFiguraTransporteTiposFigura();
					
					// The type code is copied raw, unlike the other fields, and must be non-null
					// because it is compared by equals below.
					tiposFigura.setTipoFigura(objetoFigurasTransporte.getTipo());
					tiposFigura.setRFCFigura(Utilerias.getValue(objetoFigurasTransporte.getRfc()));
					tiposFigura.setNumLicencia(Utilerias.getValue(objetoFigurasTransporte.getNumLicencia()));

					tiposFigura.setNombreFigura(Utilerias.getValue(objetoFigurasTransporte.getNombre()));
					tiposFigura.setNumRegIdTribFigura(Utilerias.getValue(objetoFigurasTransporte.getNumRegIdTrib()));
					// * Atributo catalogo residencia_fiscal *
					String operadorResidenciaFiscal = Utilerias.getValue(objetoFigurasTransporte.getResidenciaFiscal());
					if (operadorResidenciaFiscal != null) {
						// fromValue matches the catalog value rather than the constant name, and
						// nothing catches a failure here, unlike the address country below.
						tiposFigura.setResidenciaFiscalFigura(CPais.fromValue(operadorResidenciaFiscal));
					}

					// Only the "02" and "03" types list transport parts; their ParteTransporte
					// text must be non-null and is split on "|", so "A|B" yields two
					// PartesTransporte elements.
					if (tipo.equals("02") || tipo.equals("03")) {
						String[] parts = objetoFigurasTransporte.getParteTransporte().split("\\|");
						for (String part : parts) {
							mx.gob.sat.cartaporte30.CartaPorte.FiguraTransporte.TiposFigura.PartesTransporte partesTransporte = objectFactory.createCartaPorteFiguraTransporteTiposFiguraPartesTransporte();
							try {
								// An unknown part code is logged, but the PartesTransporte element
								// is still added with no value set.
								partesTransporte.setParteTransporte(CParteTransporte.fromValue(part));
							} catch (Exception e) {
								log.error("Error ::", e);
							}
							tiposFigura.getPartesTransporte().add(partesTransporte);
						}
						
					}
										
					String cp = Utilerias.getValue(objetoFigurasTransporte.getCodigoPostal());
					// The figure's address is built only when a postal code is present; the other
					// address fields may then be null.
					if(cp != null) {
						/*** Elemento ***/
						mx.gob.sat.cartaporte30.CartaPorte.FiguraTransporte.TiposFigura.Domicilio domicilio = objectFactory.createCartaPorteFiguraTransporteTiposFiguraDomicilio();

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
								// Here the country is looked up by constant name with valueOf, and
								// a miss is logged rather than thrown.
								domicilio.setPais(CPais.valueOf(pais));
							} catch (Exception ex) {
								log.error("Error ::", ex);
							}
						}

						domicilio.setCodigoPostal(Utilerias.getValue(objetoFigurasTransporte.getCodigoPostal()));

						tiposFigura.setDomicilio(domicilio);
					}	


					cartaPorteFiguraTransporte.getTiposFigura().add(tiposFigura);
				}
				// Attached only when the list had at least one figure, so an empty list produces
				// no FiguraTransporte node.
				cartaPorte.setFiguraTransporte(cartaPorteFiguraTransporte);
			}
		}
		Serializer serializer = new Serializer();
		// Pairs the CartaPorte30 namespace with its XSD location so the resulting document
		// declares its schema.
		serializer.setSchemaLocation("http://www.sat.gob.mx/CartaPorte30 http://www.sat.gob.mx/sitio_internet/cfd/CartaPorte/CartaPorte30.xsd");
		return serializer.serialize(cartaPorte);
	}

	/**
	 * Turns a six-character permit code into the CTipoPermiso constant name by inserting "_" after
	 * the fourth character: "ABCD12" becomes "ABCD_12". Any other length returns null. A null
	 * argument throws NullPointerException at the length call.
	 */
	private static String get_TipoPermiso(String valor) {
		
		String respuesta = null;
		
		if(valor.length() == 6) {
			String inicio = valor.substring(0, 4);
			String resto = valor.substring(4, valor.length());
			respuesta = inicio + "_" + resto;
		}
		return respuesta;
	}

	/**
	 * Same reshaping as get_TipoPermiso but splitting after the third character: "ABC123" becomes
	 * "ABC_123"; other lengths return null, which the caller's valueOf then rejects.
	 */
	private static String get_SubTipoRem(String valor) {
		
		String respuesta = null;
		
		if(valor.length() == 6) {
			String inicio = valor.substring(0, 3);
			String resto = valor.substring(3, valor.length());
			respuesta = inicio + "_" + resto;
		}
		return respuesta;
	}
	

	/**
	 * Builds a CConfigAutotransporte constant name. The listed codes are returned unchanged. Any
	 * other code has an underscore placed between every pair of characters, so "C2R2" becomes
	 * "C_2_R_2". An empty string returns "", and null throws at valor.length().
	 */
	private static String get_ConfigAutotransporte(String valor) {
		
		String respuesta = "";
		
		// Excepciones
		int count = 1;
		if("OTROEV".equals(valor)) { respuesta = valor; } 
		else if("OTROEV".equals(valor)) { respuesta = valor; }
		else if("OTROEGP".equals(valor)) { respuesta = valor; }
		else if("OTROSG".equals(valor)) { respuesta = valor; }
		else if("VL".equals(valor)) { respuesta = valor; }
		else if("OTROEVGP".equals(valor)) { respuesta = valor; }
		else if("GPLUTA".equals(valor)) { respuesta = valor; }
		else if("GPLUTB".equals(valor)) { respuesta = valor; }
		else if("GPLUTC".equals(valor)) { respuesta = valor; }
		else if("GPLUTD".equals(valor)) { respuesta = valor; }
		else if("GPLATA".equals(valor)) { respuesta = valor; }
		else if("GPLATB".equals(valor)) { respuesta = valor; }
		else if("GPLATC".equals(valor)) { respuesta = valor; }
		else if("GPLATD".equals(valor)) { respuesta = valor; }
		
		// Sin excepcion (flujo normal), mete caracteres de valor a un arreglo
		else {
			ArrayList<String> texto = new ArrayList<String>();
			int lengthValor = valor.length();
			for( int i = 0; i < lengthValor; i++ ) {
		    	texto.add(String.valueOf(valor.charAt(i)));
			}
			// count tracks the 1-based position so the last character is appended without a
			// trailing underscore.
			for(String words : texto) {
				if(count == texto.size()) {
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
     * Parses day/month/year text with a 24-hour time into an XMLGregorianCalendar with no timezone
     * offset. Null input throws NullPointerException from replace, outside the try. Any parse or
     * factory failure prints the error and returns null.
     */
    public static XMLGregorianCalendar getDateAtio(String date) {
    	
    	// Removes the "p." and "m." markers of a "p. m." style suffix, then trims, so "01/02/2000
    	// 14:30:00 p. m." becomes "01/02/2000 14:30:00" before parsing.
    	date = date.replace("p.", "");
    	date = date.replace("m.", "");
    	date = date.trim();
        
    	try {
            // "kk" is the 1 to 24 hour field, so the hour is taken as 24-hour text and the
            // stripped suffix does not change it.
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss");
            Date dob = df.parse(date);
            // The calendar uses the JVM default time zone, and the offset is then cleared below so
            // only the local wall-clock time is written.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(dob);

            // Fecha sin zona horaria ni fracciones de segundo
            XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
            xmlDate.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            xmlDate.setFractionalSecond(BigDecimal.ZERO);

            return xmlDate;
        } catch (Exception ex) {
            System.out.println("Error parseo fecha:" + ex);
            return null;

        }
	}	
		
}
