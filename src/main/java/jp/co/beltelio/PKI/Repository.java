package jp.co.beltelio.PKI;

/**
 * 永続化するオブジェクトの倉庫を表します。
 */
public interface Repository {
   /**
    * リポジトリが保持する資源を解放します。
    */
    public void destory();
}
