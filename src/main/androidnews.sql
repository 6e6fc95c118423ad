-- Schema of res/raw/androidnews.db, the database that offline download fills:
--   sqlite3 src/main/res/raw/androidnews.db < src/main/androidnews.sql
-- An article downloaded twice (a headline that is also in 重点) keeps one row, so it opens offline.
CREATE TABLE NewsInsidePageData (newsID TEXT UNIQUE ON CONFLICT IGNORE, newsTitle TEXT, newsDetail TEXT,
                                 newsAuthor TEXT, newsDate TEXT, newsCommentNum TEXT, newsFirstPic TEXT);
CREATE TABLE NewsImages   (newsID TEXT, imageType TEXT, image BLOB);
CREATE TABLE TB_toutiao   (toutiaoID TEXT, toutiaoTitle TEXT, toutiaoAddress TEXT);
CREATE TABLE TB_zhongdian (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_shidian   (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_qihuo     (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_jiedu     (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_diaoyan   (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_fenxi     (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_paimai    (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_yaogan    (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_bidu      (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_zhengce   (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT);
CREATE TABLE TB_huiyuan   (newsID TEXT, newsTitle TEXT, newsDate TEXT, newsPictureNum TEXT, newsLevel TEXT);
