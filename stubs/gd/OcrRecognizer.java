// Stand-in for the on-device OCR engine behind gd.OcrRecognizer, which is not in the sources and
// has no served library: it hands the image on to Debian's Tesseract (packages tesseract-ocr and
// tesseract-ocr-chi-sim), running `tesseract <file> stdout -l chi_sim+eng` on the bytes its uri
// holds (under Robolectric the decoded bitmap holds no pixels). Without the command it reports
// that no engine is available.
package gd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.base.context.AppContextHolder;

public class OcrRecognizer {

    public OcrResult recognize(OcrInput input) throws IOException, InterruptedException {
        long start = System.currentTimeMillis();
        File image = File.createTempFile("ocr", null, AppContextHolder.getApplication().getCacheDir());
        try {
            try (InputStream in = AppContextHolder.getApplication().getContentResolver().openInputStream(input.getUri())) {
                Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Process tesseract;
            try {
                ProcessBuilder command = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "chi_sim+eng")
                        .redirectError(ProcessBuilder.Redirect.DISCARD);
                // One thread: on a busy machine Tesseract's OpenMP threads take seconds for a screenshot.
                command.environment().put("OMP_THREAD_LIMIT", "1");
                tesseract = command.start();
            } catch (IOException e) {
                throw new IllegalStateException("本机没有可用的文字识别引擎");
            }
            String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (tesseract.waitFor() != 0) throw new IllegalStateException("文字识别失败");
            return new OcrResult(text, System.currentTimeMillis() - start);
        } finally {
            image.delete();
        }
    }
}
