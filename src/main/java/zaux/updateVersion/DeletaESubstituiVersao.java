package zaux.updateVersion;

import java.io.File;

/**
 * @class DeletaESubstituiVersao
 * <p>
 * @brief Delete the older version of the executable and
 *        replace it with the new version of the .dat
 */
public class DeletaESubstituiVersao {

    public static void main(String[] args) throws Exception {

        File jarDirectory = getJarDirectory();

        File fVersaoNova = new File(jarDirectory, "libAux.dat");

        if (fVersaoNova.exists()) {

            File fVersaoAntiga = new File(jarDirectory, "../BelezaSoft.exe");
            boolean excluiu = false;

            if (fVersaoAntiga.exists()) {

                // Wait before each attempt so the old executable can release its lock
                for (int i = 0; (i < 10) && (excluiu == false); i++) {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    excluiu = fVersaoAntiga.delete();
                }
            } else {
                excluiu = true;
            }

            if (excluiu) {

                if (!fVersaoNova.renameTo(fVersaoAntiga)) {
                    System.exit(1);
                }

                try {
                    //Executa a Nova Versão do Arquivo (.exe)
                    Runtime.getRuntime().exec(new String[] { fVersaoAntiga.getAbsolutePath() });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                System.exit(0);
            }
        }

        System.exit(0);

    } //main

    /**
     * Get the jar directory
     **/
    private static File getJarDirectory() throws Exception {

        String strDir = DeletaESubstituiVersao.class.getProtectionDomain().getCodeSource().getLocation() + "";

        int ind = strDir.lastIndexOf("!");

        if (ind != -1) {
            strDir = strDir.substring(0, ind);
        }

        strDir = new java.net.URI(strDir.replace("jar:", "").replace("file:", "")).getPath();

        File f = new File(strDir);

        if (!f.isDirectory()) {
            f = f.getParentFile();
        }

        return f;
    }

}
