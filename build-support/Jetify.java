/*
 * Jetify: JDK 17 single-file program (run as `java -cp "<jetifier jars dir>/*" Jetify.java AAR...`) that
 * rewrites each given AAR in place from the old support library (android.support.*) to AndroidX with
 * the Jetifier processor (com.android.tools.build.jetifier:jetifier-processor), as AGP does for Gradle
 * builds. Used for com.daimajia.swipelayout:library:1.2.0, whose classes extend the support
 * RecyclerView.Adapter. An AAR with nothing to rewrite is left as it is.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) throws Exception {
        // One processor, built from Jetifier's default mapping config, serves every argument.
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // An exception ends the run at that AAR; the AARs before it stay rewritten.
        for (String arg : args) {
            File aar = new File(arg), out = new File(arg + ".jetified");
            int changed = processor.transform2(Set.of(new FileMapping(aar, out)), false, false).getNumberOfLibsModified();
            // The rewritten copy replaces the input only when the processor reports a change.
            // Otherwise the copy is deleted and the AAR keeps its bytes. REPLACE_EXISTING is
            // needed because the input still exists.
            if (changed > 0) Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else Files.deleteIfExists(out.toPath());
            System.out.println("[Jetify] " + aar.getName() + (changed > 0 ? ": rewritten to AndroidX" : ": nothing to rewrite"));
        }
    }
}
