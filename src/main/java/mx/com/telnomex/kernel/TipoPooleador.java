package mx.com.telnomex.kernel;

/**
 * Implementations are handed an TelnoMexManager through setListener.
 */
public interface TipoPooleador {
    
    public void setListener(TelnoMexManager listener);
}
