// Rewrites android.support.* references in AARs/JARs to androidx.* (classes, layouts, manifest).
// Run with the single-file source launcher:  java -cp <jetifier-processor classpath> Jetify.java OUTDIR IN.aar...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class Jetify {
  public static void main(String[] args) {
    // The first argument is the output folder and must be given; each further argument is an input
    // archive.
    File outDir = new File(args[0]);
    outDir.mkdirs();
    // Insertion order keeps the archives in command-line order.
    Set<FileMapping> files = new LinkedHashSet<>();
    for (int i = 1; i < args.length; i++) {
      File in = new File(args[i]);
      // Each output keeps its input's file name, so two inputs with the same name map to one
      // output file.
      files.add(new FileMapping(in, new File(outDir, in.getName())));
    }
    // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages,
    // stripSignatures, dataBindingVersion
    Processor p = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
    p.transform2(files, true, false);
    System.out.println("jetified " + files.size() + " archive(s) into " + outDir);
  }
}
