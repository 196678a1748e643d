/*
 * Destination that receives blocks of short PCM samples, then is closed.
 */
package app.recorder2;

public interface AudioSink {


    public void close();

    public void writeSamples(short[] buf);
}
