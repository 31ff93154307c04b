package com.evlelio.waveform;

public final class R {

    public static final class attr {
        public static final int mode=0x7f030289;
        public static final int playbackIndicatorColor=0x7f0302d7;
        public static final int timecodeColor=0x7f0303aa;
        public static final int waveformColor=0x7f0303ea;
        public static final int waveformFillColor=0x7f0303eb;
        public static final int waveformStrokeThickness=0x7f0303ec;

        private attr() {
        }
    }

    public static final class color {
        public static final int default_background=0x7f05005c;
        public static final int default_playback_indicator=0x7f05005d;
        public static final int default_timecode=0x7f05005e;
        public static final int default_waveform=0x7f05005f;
        public static final int default_waveformFill=0x7f050060;

        private color() {
        }
    }

    public static final class id {
        public static final int PLAYBACK=0x7f080007;
        public static final int RECORDING=0x7f080008;

        private id() {
        }
    }

    public static final class string {
        public static final int library_name=0x7f0f00c8;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] WaveformView={0x7f030289, 0x7f0302d7, 0x7f0303aa, 0x7f0303ea, 0x7f0303eb, 0x7f0303ec};
        public static final int WaveformView_mode=0x00000000;
        public static final int WaveformView_playbackIndicatorColor=0x00000001;
        public static final int WaveformView_timecodeColor=0x00000002;
        public static final int WaveformView_waveformColor=0x00000003;
        public static final int WaveformView_waveformFillColor=0x00000004;
        public static final int WaveformView_waveformStrokeThickness=0x00000005;

        private styleable() {
        }
    }

    private R() {
    }
}
