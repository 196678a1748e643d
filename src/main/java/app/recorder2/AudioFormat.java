/*
 * Plain holder for channel count, sample rate in Hz and bits per sample.
 */
package app.recorder2;

public class AudioFormat {
    public int sampleRate;
    public int channelCount;
    public int bitDepth;

    public AudioFormat(int channelCount, int sampleRate, int bitDepth) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitDepth = bitDepth;
    }

}
