// Stand-in for the on-device OCR engine behind gd.OcrRecognizer, which is not in the sources and
// has no served library that runs here: recognition always reports that no engine is available,
// so the OCR share screen shows its error instead of opening a draft.
package gd;

public class OcrRecognizer {

    public OcrResult recognize(OcrInput input) {
        throw new IllegalStateException("本机没有可用的文字识别引擎");
    }
}
