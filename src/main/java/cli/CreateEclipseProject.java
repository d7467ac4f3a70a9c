/*
 * Generates Eclipse project metadata for a source tree named on the command line. main reads the
 * arguments and calls init, which works out the path strings from the given directory and fills
 * the jar-to-module map. createMainProject then writes a bare .project into that directory, and
 * each createProject call writes a .project and .classpath for one module into a sibling workspace
 * folder. Templates carry ${...} tokens that String.replace swaps for real names and paths just
 * before writing. init must succeed first, because every writer reads the paths it sets;
 * IOExceptions are logged as warnings and not rethrown.
 */
package cli;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class CreateEclipseProject {

    private final Logger log = Logger.getLogger(this.getClass().getName());


    private static final String VERSION = "0.0.1";

    /**
     * Placeholder tokens inside the XML templates, later swapped by String.replace, which changes
     * every occurrence of a token in a template.
     */
    private static final String WORKNAME = "${WORKNAME}";

    /**
     * Swapped for baseWorkPath, so linked-folder locations in .project become absolute paths under
     * the work directory.
     */
    private static final String BASE_DIR = "${WORKDIR}";

    /**
     * Marks where the jar entries go in .classpath, and also where the jar path goes inside the
     * single-entry template.
     */
    private static final String COMMON_CLASSPATH_ENTRY = "${COMMON_CLASSPATH_ENTRY}";

    private static final String JARS_SRCDIR_ENTRY = "${JARS_SRCDIR_ENTRY}";

    private static final String FILE_SEPARATOR = "/";
    
    /**
     * Set by init to the work directory's parent, with forward slashes and a trailing slash; for
     * the work dir /work/s1 it is "/work/".
     */
    private String basePath = "";

    private String baseWorkPath = "";

    private String baseWorkName = "";

    /**
     * init prepends the work name, so for /work/s1 this becomes "s1_java/", the folder beside the
     * work dir that holds the module projects.
     */
    private String WORKSPACE_DIR = "_java/";

    /**
     * Together with srcDirSuffix, forms a jar's source path: baseWorkPath + "build/" + module +
     * "/src/java".
     */
    private static String srcDir = "build/";

    private static String srcDirSuffix="/src/java";

    /**
     * First jar directory given to the common project; main switches it to release/jars/ when
     * -useRelease is passed.
     */
    private static String builtJar="build/jars/";

    public final static String getUsage() {
        return "Usage: java -jar createEclispe.jar Stream_dir_name [-useRelease]";
    }

    /**
     * Returns false and leaves every field untouched when the path is missing or is not a
     * directory. Backslashes are turned into "/" so Windows paths fit the "/" joins used
     * elsewhere.
     */
    public boolean init(String stream_dir_name) {
        File baseWorkDir = new File(stream_dir_name);
        if (!baseWorkDir.exists() || !baseWorkDir.isDirectory()) {
            log.info("the stream_dir_name doesn't exist or isn't a directory");
            return false;
        }
        // Example: "s1" resolved as /work/s1 gives basePath "/work/", baseWorkPath "/work/s1/" and
        // baseWorkName "s1".
        this.basePath = new StringBuilder(baseWorkDir.getAbsoluteFile().getParent().replaceAll("\\\\", FILE_SEPARATOR)).append('/').toString();
        log.info(new StringBuilder("start init:").append(this.basePath).toString());
        this.baseWorkPath = new StringBuilder(baseWorkDir.getAbsolutePath().replaceAll("\\\\", FILE_SEPARATOR)).append('/').toString();
        this.baseWorkName = baseWorkDir.getName().replaceAll("\\\\", FILE_SEPARATOR);
        this.WORKSPACE_DIR = new StringBuilder(baseWorkName).append(WORKSPACE_DIR).toString();

        // Maps a jar file name to the module whose build/<module>/src/java folder becomes its
        // source attachment; several jars can share one module. The map is static, so later calls
        // just overwrite the same keys with the same values.
        srcMap.put("msc.jar", "msc");
        srcMap.put("camiant.jar", "camiant");
        srcMap.put("camiant-ws.jar", "camiant");
        srcMap.put("mi-mia.jar", "mia");
        srcMap.put("platformws-client.jar", "platformws");
        srcMap.put("mi-mra.jar", "mragent");
        srcMap.put("bod.jar", "bod");
        srcMap.put("camiant-base.jar", "camiant");
        srcMap.put("camiant-db.jar", "camiant");
        srcMap.put("dc.jar", "dc");
        srcMap.put("mi-misdb.jar", "mis");
        srcMap.put("mra.jar", "mra");
        srcMap.put("platformws.jar", "platformws");
        srcMap.put("mi-mis.jar", "mis");
        srcMap.put("camiant-platform.jar", "camiant");
        srcMap.put("camiant-gatehistory.jar", "camiant");
        srcMap.put("mi-internal-client.jar", "mis");
        srcMap.put("mra-interface.jar", "mra");
        srcMap.put("msc-interface.jar", "msc");
        srcMap.put("nbod.jar", "nbod");

        log.info("init success");
        return true;
    }

    /**
     * Returns null for an unmapped jar; getAllJARS then writes the entry without a sourcepath
     * attribute.
     */
    public String getJarSrc(String name) {
        return srcMap.get(name);
    }


    /**
     * One exported lib entry per jar, ending with the platform line separator so each jar sits on
     * its own line; getAllJARS fills both tokens.
     */
    private static final String COMMON_CLASSPATH_SINGLE_ENTRY = new StringBuilder(" <classpathentry exported=\"true\" kind=\"lib\" path=\"${COMMON_CLASSPATH_ENTRY}\" ${JARS_SRCDIR_ENTRY}/>").append(SystemUtils.LINE_SEPARATOR).toString();

    /**
     * Static, so it is shared by all instances; the static block creates it before any init call
     * adds entries.
     */
    private static Map<String,String> srcMap;

    /**
     * jars that get no library entry in the generated .classpath file
     */
    private String[] common_classpath_exclude = {"commons-lang.jar","namespace.jar"};

    static {
        srcMap = new HashMap<String, String>();
        srcMap.put("","");
    }


    /**
     * Writes a .project with no builders or natures into the work directory itself, naming it
     * after that directory.
     */
    public void createMainProject(){
        try {
            String BASE_PROJECT = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(SystemUtils.LINE_SEPARATOR)
                    .append("<projectDescription>  ")
                    .append("<name>").append(WORKNAME).append("</name>  ")
                    .append("<comment></comment>  ")
                    .append("<projects>  </projects>  ")
                    .append("<buildSpec>  </buildSpec>  ")
                    .append("<natures>  </natures>  ")
                    .append("</projectDescription>").toString();

            FileUtils.writeStringToFile(new File(this.baseWorkPath,".project"), StringUtils.replace(BASE_PROJECT,WORKNAME,this.baseWorkName));

        } catch (IOException e) {
            log.warning(e.getMessage());
        }

        log.info("create main project success");
    }

    /**
     * create eclipse project
     * @param projectName project name
     * @param attachJarDirs  dirs holding the project's jars, relative to the work dir
     * @param dependCommon  project depend common
     * @param excludeTest  exclude test directory
     * @param otherLinks  extra linked folders, link name to path below src
     */
    public void createProject(String projectName,String[] attachJarDirs,boolean dependCommon,boolean excludeTest,Map<String,String> otherLinks) {


        // Delegates with an empty array, so no extra project dependencies are written.
        createProject(projectName, attachJarDirs, dependCommon, excludeTest, otherLinks, new String[]{});

    }

     /**
     * create eclipse project
     * @param projectName project name
     * @param attachJarDirs  dirs holding the project's jars, relative to the work dir
     * @param dependCommon  project depend common
     * @param excludeTest  exclude test directory
     * @param otherLinks  extra linked folders, link name to path below src
     * @param otherprojects  names of further projects this one depends on
     */
    public void createProject(String projectName,String[] attachJarDirs,boolean dependCommon,boolean excludeTest,Map<String,String> otherLinks,String[] otherprojects) {

        // Each entry in otherLinks becomes one more linked folder at ${WORKDIR}src/<value>; for
        // example, policyData -> msc/policyData/ resolves to /work/s1/src/msc/policyData/. Entries
        // follow the map's key iteration order.
        String otherLink = "";

        if(otherLinks != null){
            for(String linkName:otherLinks.keySet()){
                otherLink = new StringBuilder(otherLink).append("<link>")
                                                        .append("   <name>").append(linkName).append("</name>").append("  <type>2</type>")
                                                        .append(" <location>").append(BASE_DIR).append("src").append(FILE_SEPARATOR).append(otherLinks.get(linkName)).append("</location>")
                                                        .append("   </link>").toString();
            }
        }

        // Java builder and nature, plus a linked folder named <project>_java that points at
        // src/<project>/java under the work directory. WORKNAME here becomes the full project
        // folder name, such as s1_msc.
        String projectFile = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(SystemUtils.LINE_SEPARATOR).append("  <projectDescription>")
                .append("  <name>").append(WORKNAME).append("</name>")
                .append("  <comment></comment>")
                .append("  <projects>  </projects> ")
                .append(" <buildSpec> <buildCommand>")
                .append("  <name>org.eclipse.jdt.core.javabuilder</name>  ")
                .append("   <arguments>  </arguments>  ")
                .append("</buildCommand>  ")
                .append("</buildSpec> ")
                .append(" <natures> <nature>org.eclipse.jdt.core.javanature</nature>  ")
                .append("</natures> ")
                .append("<linkedResources>  ")
                .append(" <link>  ")
                .append(" <name>").append(projectName).append("_java").append("</name> ")
                .append(" <type>2</type>")
                .append(" <location>").append(BASE_DIR).append("src").append(FILE_SEPARATOR).append(projectName).append(FILE_SEPARATOR).append("java").append("</location>  ")
                .append(" </link>").append(otherLink)
                .append("  </linkedResources>").append(" </projectDescription>").toString();

        String otherproject = "";

        // Each listed project becomes a src entry "/${WORKNAME}_<name>"; in .classpath WORKNAME
        // becomes the bare work name, so "msc" points at the Eclipse project s1_msc.
        for(String project:otherprojects){

            otherproject =  new StringBuilder(otherproject).append("<classpathentry combineaccessrules=\"false\" kind=\"src\" path=\"/${WORKNAME}_")
                           .append(project)
                           .append("\"/>  ").toString();
        }

        // excludeTest adds a filter that skips directories whose names contain "test".
        // dependCommon adds the s1_common project, and the COMMON_CLASSPATH_ENTRY token later
        // receives all the jar entries.
        String classpathFile = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(SystemUtils.LINE_SEPARATOR).append("<classpath>")
        .append("<classpathentry ").append(excludeTest? "excluding=\"**/*test*/\"":"")
        .append(" kind=\"src\" path=\"").append(projectName).append("_java\"/>  ")
        .append("<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/> ").append(dependCommon ? "<classpathentry combineaccessrules=\"false\" kind=\"src\" path=\"/"+WORKNAME+"_common\"/>  " : "")
        .append(otherproject)
        .append(COMMON_CLASSPATH_ENTRY)
        .append("<classpathentry kind=\"output\" path=\"bin\"/>")
        .append("</classpath>").toString();


        // Eclipse project and folder name, such as "s1_mra" for module mra in work dir s1.
        String projectDirName = new StringBuilder(this.baseWorkName).append("_").append(projectName).toString();

        try {
            // Resolves to basePath + WORKSPACE_DIR + projectDirName, for example
            // /work/s1_java/s1_mra.
            File projectDir = new File(new StringBuilder(this.basePath).append(WORKSPACE_DIR).toString()
                    ,projectDirName);

            log.info(new StringBuilder("start create project at:").append(projectDir.getAbsolutePath()).toString());
            // forceMkdir also creates the s1_java workspace folder on the first project.
            FileUtils.forceMkdir(projectDir);

            FileUtils.writeStringToFile(new File(new StringBuilder(this.basePath).append(WORKSPACE_DIR).append(projectDirName).append(FILE_SEPARATOR).append(".project").toString()), projectFile.replace(WORKNAME, projectDirName).replace(BASE_DIR, this.baseWorkPath));

            // Jar entries are appended in the order of attachJarDirs; a directory that is missing
            // adds nothing. With no directories, the token below is replaced by an empty string.
            String classpath = "";
            for (String fileDir : attachJarDirs) {
                classpath = new StringBuilder(classpath).append(getAllJARS(fileDir)).toString();
            }

            FileUtils.writeStringToFile(new File(new StringBuilder(this.basePath).append(WORKSPACE_DIR).append(projectDirName).append(FILE_SEPARATOR).append(".classpath").toString()), classpathFile.replace(WORKNAME, this.baseWorkName).replace(COMMON_CLASSPATH_ENTRY, classpath));


        } catch (IOException e) {
            log.warning(e.getMessage());
        }

        log.info(new StringBuilder("create ").append(projectName).append("  project success").toString());

    }

    /**
     * Lists only .jar files directly inside baseWorkPath + fileName, without recursion, and skips
     * names in common_classpath_exclude. For /work/s1/build/jars/msc.jar the entry gets its
     * absolute path and sourcepath="/work/s1/build/msc/src/java". The order follows
     * FileUtils.listFiles.
     */
    private String getAllJARS(String fileName) {
        String ret = "";
        File dir = new File(new StringBuilder(this.baseWorkPath).append(fileName).toString());

        if (dir.exists() && dir.isDirectory()) {

            for (File f : FileUtils.listFiles(dir, new String[]{"jar"}, false)) {
                String javaSrc = "";
                if (!ArrayUtils.contains(common_classpath_exclude, f.getName())) {
                    javaSrc = getJarSrc(f.getName());
                    ret = new StringBuilder(ret).append(COMMON_CLASSPATH_SINGLE_ENTRY.replace(COMMON_CLASSPATH_ENTRY, f.getAbsolutePath()).replace(JARS_SRCDIR_ENTRY, javaSrc == null ? "" : new StringBuilder("sourcepath=\"").append(this.baseWorkPath).append(srcDir).append(javaSrc).append(srcDirSuffix).append("\"").toString())).toString();
                }

            }

            return ret;
        }
        // A missing directory or a plain file is only logged, and the method returns the empty
        // string.
        log.info(new StringBuilder(fileName).append(" doesn't exist or isn't a directory").toString());
        return ret;
    }

    /**
     * Arguments can come in any order: -useRelease in any case sets the release jar folder, and
     * the last other argument is used as the stream directory. With no arguments, it prints usage
     * and exits with status 0.
     */
    public static void main(String[] args) {

        String streamDir = "";
        if(args.length>=1){
            for(String arg:args){
                if(arg.equalsIgnoreCase("-useRelease")){
                    // Changes the static builtJar before any project is created, so only the
                    // common project's jar list is affected.
                    builtJar="release/jars/";
                }
                else {
                    streamDir = arg;
                }
            }

        }
        else {
            System.out.println(getUsage());
            System.exit(0);
        }

        try {

            CreateEclipseProject create = new CreateEclipseProject();

            // Nothing is written when init rejects the directory.
            if (create.init(streamDir)) {

                create.createMainProject();

                // The common project collects the shared jars and does not depend on a common
                // project itself.
                create.createProject("common", new String[]{builtJar,"src/common/prebuilt/jars/","src/buildlib/jwsdp-2.0/jaxrpc/lib/","src/buildlib/jars/","src/common/prebuilt/image/opt/camiant/platform/jars/","src/buildlib/jwsdp-2.0/jwsdp-shared/lib/"}, false, false, null);

                // mi has no jars of its own, depends on common and excludes test directories.
                create.createProject("mi", new String[]{}, true, true, null);

                Map<String, String> policydata = new HashMap<String, String>();

                policydata.put("policyData", "msc/policyData/");

                // msc also links src/msc/policyData/ as the extra folder policyData.
                create.createProject("msc", new String[]{"src/msc/prebuilt/image/opt/camiant/rc/jars/"}, true, false, policydata);

                // mra, nbod and mediation also put the msc project on their build path.
                create.createProject("mra", new String[]{}, true, false, null,new String[]{"msc"});

                create.createProject("nbod", new String[]{"src/buildlib/jwsdp-2.0/saaj/lib/"}, true, false, null,new String[]{"msc"});

                create.createProject("mediation", new String[]{"src/buildlib/jwsdp-2.0/saaj/lib/"}, true, false, null,new String[]{"msc"});

                create.createProject("dc", new String[]{}, true, false, null);

                create.createProject("bod", new String[]{"src/buildlib/jwsdp-2.0/saaj/lib/"}, true, true, null);

                create.createProject("platformws", new String[]{}, true, false, null);

                create.createProject("alert", new String[]{}, true, false, null);

                create.createProject("upgrademgr", new String[]{}, true, false, null);

                create.createProject("smsr", new String[]{}, true, false, null);

                create.createProject("ossi", new String[]{}, true, false, null);

                create.createProject("subagent", new String[]{}, true, false, null);

                create.createProject("sipam", new String[]{}, true, false, null);

            }
        } catch (Exception ex) {
            // Any runtime failure during generation is printed, and the remaining projects are not
            // created.
            ex.printStackTrace();
        }


    }

}
