-- TMT document control numbers (DCNs) and the picklists they are built from
CREATE TABLE tmt_telescopes (name varchar, description varchar, sequence integer);
CREATE TABLE tmt_group_categories (name varchar, description varchar, sequence integer);
CREATE TABLE tmt_document_types (name varchar, description varchar, sequence integer);
CREATE TABLE tmt_document_versions (name varchar, description varchar, sequence integer);
CREATE TABLE tmt_year (year integer);

CREATE SEQUENCE tmt_dcn_issued_seq;
CREATE TABLE tmt_dcn_issued (
	id integer PRIMARY KEY,
	dcn varchar,
	telescope varchar,
	group_category varchar,
	document_type varchar,
	year integer,
	sequence_number integer,
	document_version varchar,
	version_sequence_number integer,
	ds_document_type integer,
	title varchar(300),
	author varchar(100),
	keywords varchar(300),
	ds_doc_handle varchar,
	ds_user varchar,
	date_uploaded timestamp
);
